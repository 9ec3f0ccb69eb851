/*
 * Connects a Unity game to the platform's in-app billing through an IabHelper instance: init sets
 * the helper up, and purchase, item-detail, consume, retry and restore calls each start an
 * asynchronous helper query whose callback writes the outcome into fields. The Unity side either
 * receives UnitySendMessage calls on the "receiver_" object or polls the getters, several of which
 * are one-shot flags that reset to false once they have returned true. A purchase goes through two
 * stages: purchaseItem finishes the store step (polled with getIsOauthFinished, params from
 * getOauthInfo), then postServerRequest posts to the game server, and mNPResponseInterface
 * finishes it (polled with getIsPurchaseFinished). The retry path is similar: retryServerRequest
 * sends the params to Unity, postServerRetryRequest posts them, and mNPRetryResponseInterface
 * finishes it. The developer payload "nonConsumable" is what separates purchases to keep from
 * purchases to consume or retry.
 */
package jp.torrevia.neptune.plugin.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.torrevia.neptune.task.InAppBillingPostTask;
import jp.torrevia.neptune.task.InAppBillingRetryTask;
import jp.torrevia.neptune.task.NPTaskBase;
import jp.torrevia.neptune.task.response.InAppBillingPostResponse;
import jp.torrevia.neptune.task.response.NPHttpResponse;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * in app billing Controller
 * the host Activity must forward "Activity#onActivityResult" to onActivityResult.
*/
public class InAppBillingController {

	/**
	 * Passed to launchPurchaseFlow, so the result that arrives in onActivityResult carries this
	 * code when it is handed to the helper.
	 */
	static final int RC_REQUEST = 10001; // arbitrary code, must be >= 0
	/**
	 * Null until init runs; purchaseItem's store branch and consumeOwnedItems call it without a
	 * null check, so init must come first.
	 */
	private IabHelper mHelper; // currently iab helper

	private Activity mActivity;
 	/**
 	 * SKUs queued by setRequestItem; getItemDetails copies and clears them on each call.
 	 */
 	private List<String> mSkuList				= new ArrayList<String>();
	private String mUrl							= "";
	private String mActivityId					= "";
	private String mVCheckParam					= "";
	private String mSku							= "";
	/**
	 * The purchase result is polled from here: mPurchaseStatus is 0 while pending, 100 after store
	 * success, 1 after server success, and 400 to 444 on failures.
	 */
	private boolean mPurchaseFlg				= false;
	private String mPurchaseData				= "";
	private int mPurchaseStatus 				= 0;
	private boolean mIsInAppBillingV3Support 	= false;
	private boolean mIsSubscriptionSupport 		= false;
	/**
	 * 0 while pending, 1 on success, 2 on query failure, 400 when billing is unsupported.
	 */
	private int mGetDetailStatus 				= 0;
	private boolean mGetDetailFlg 				= false;
	private String mItemDetails					= "";
	private boolean mRetryFlg					= false;
	private int mRetryStatus 					= 0;
	private String mRetryData					= "";
	private boolean mOauthFlg					= false;
	private String mOauthParam					= "";
	/**
	 * Last purchase that the store reported as successful; postServerRequest sends it with
	 * InAppBillingPostTask.
	 */
	private Purchase mPurchase	 	 			= null;
	/**
	 * Purchase picked by retryServerRequest and consumed once the retry post succeeds.
	 */
	private Purchase mRetryPurchase	 	 		= null;
	private boolean mIsConsumable				= false;
	private boolean mIsConsumeFinish			= false;
	private boolean mIsConsumeSuccess			= false;
	private boolean mIsRestoreFinish			= false;
	/**
	 * 200 with SKUs found, 201 with none, 400 on unsupported billing or query failure.
	 */
	private int mRestoreStatus					= 0;
	private String mRestoreResponse;
	private static final String TAG				= "InAppBillingController";

	/**
	 * Setup runs asynchronously, so mIsInAppBillingV3Support stays false until the callback fires;
	 * purchase, detail, retry and restore calls made before then take their "unsupported" branches
	 * with status 400.
	 */
	public void init(String publicKey, String url, String activityId, String vCheckParam, Activity activity) {
		mActivity 					= activity;
		mUrl						= url;
		
		mActivityId					= activityId;
		mVCheckParam				= vCheckParam;
		
		mHelper = new IabHelper(activity, publicKey, mCatchNullListener);
		mHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Log.d(TAG, result.getMessage());
					mIsInAppBillingV3Support 	= false;
					mIsSubscriptionSupport 		= false;
				}else{
					mIsInAppBillingV3Support 	= true;
					// Subscription support is only asked for after a successful setup; on failure
					// both flags are false.
					mIsSubscriptionSupport 		= mHelper.subscriptionsSupported();
				}

				// Unity receives "true" or "false" here, whichever way setup ends.
				UnityPlayer.UnitySendMessage("receiver_", "initFinishReceiver", String.valueOf(mIsInAppBillingV3Support)); 

			}
		});
			
	}

	/**
	 * Starts a purchase; non-consumable items are tagged through the developer payload.
	 */
	
	public void purchaseItem(final String sku, boolean isConsumable) {	
		if (mHelper != null) mHelper.flagEndAsync();

		// Resets the per-purchase state so that a poller cannot read the previous purchase's
		// status or params.
		mSku 			= sku;
		mPurchaseFlg 	= false;
		mPurchaseData 	= "";
		mPurchaseStatus = 0;
		mOauthFlg 		= false;
		mOauthParam 	= "";
		mIsConsumable 	= isConsumable;
			
		// Without billing support the result is immediate: status 400 with the oauth flag set, and
		// no store call is made.
		if (!mIsInAppBillingV3Support) {
			Log.d(TAG, "Purchase failed.400");
			NPInAppBilling.setErrCode("201");
			mPurchaseStatus = 400;
			mOauthFlg = true;
			mPurchaseData = "";
		}else{
			mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
				
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					
					if (result.isSuccess()) {
						List<Purchase> purchases = inventory.getAllPurchases();
						// The purchase flow starts only if no owned purchase lacks the
						// "nonConsumable" payload. For example, one owned purchase with an empty
						// payload gives a count of 1, so this ends with status 405 and code "104",
						// to be cleared through retryServerRequest.
						if(getNotConsumeCount(purchases) == 0){
							Log.i(TAG, "purchase start");
							String payload = "";
							// Consumables get an empty payload; the "nonConsumable" tag is what
							// restoreStart and getNotConsumeCount later test.
							if(!mIsConsumable) payload = "nonConsumable";
							
							mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
								
								public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

									if (result.isFailure()) {
										Log.d(TAG, "Purchase failed.");
										// Maps helper response codes to status: -1005 gives 402, 7
										// gives 407, and any other failure gives 406.
										if (result.getResponse() == -1005){
											NPInAppBilling.setErrCode("101");
											mPurchaseStatus = 402;
										}else if (result.getResponse() == 7){
											NPInAppBilling.setErrCode("107");
											mPurchaseStatus = 407;
										}else{
											NPInAppBilling.setErrCode("102");
											mPurchaseStatus = 406;
										}
										mOauthFlg = true;
										mPurchaseData = "";
									}else{
										Log.d(TAG, "Purchase successful.");
										
										// Status 100 means the store step is done; these params
										// and mPurchase wait for postServerRequest.
										String oauthParam = generateParams(mSku, purchase.getSignature(), Base64.encode(purchase.getOriginalJson().getBytes()), false);
										mOauthFlg = true;
										mOauthParam = oauthParam;
										mPurchaseStatus = 100;
										mPurchase = purchase;
									}
								}
							}, payload);
						}else{
							Log.i(TAG, "purchase item exist");
							NPInAppBilling.setErrCode("104");
							mPurchaseStatus = 405;
							mPurchaseData = "";
							mOauthFlg = true;
						}
						
						
					}else{
						NPInAppBilling.setErrCode("102");
						mPurchaseStatus = 406;
						mPurchaseData = "";
						mOauthFlg = true;
					}
				}
			});

		}
	}
	
	/**
	 * Builds the server body as the text "activityList=" followed by a JSON-shaped object keyed by
	 * mActivityId, with mVCheckParam appended after it. requestType is 1 for a purchase and 2 for
	 * a retry. The values are concatenated into the string as they are.
	 */
	public String generateParams(String productId, String signature, String signedData, boolean isRetry){
		
		PackageManager pm = mActivity.getPackageManager();
		String appVersionName = "";
		try {
			// If the package lookup fails, appVersionName is sent as an empty string.
			PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
			appVersionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			appVersionName = "";
		}
		
		int requestType = 1;
		if(isRetry) requestType = 2;
		
		String params = "activityList={\"" +
    			mActivityId +
    			"\":{\"productId\":\"" +
    			productId +
    			"\",\"osVersion\":\"" +
    			Build.VERSION.RELEASE +
    			"\",\"signature\":\"" +
    			signature +
    			"\",\"signedData\":\"" +
    			signedData +
    			"\",\"requestType\":\"" +
    			requestType+
    			"\",\"appVersionName\":\"" +
    			appVersionName+
    			"\"}}"+mVCheckParam;

		// The regex escapes the plus sign, so every literal '+' becomes a space; for example, a
		// signature "ab+c/d" is sent as "ab c/d".
		String cvtParams = params.replaceAll("\\+", " ");
		return cvtParams;
		
	}
	
	/**
	 * Consumes every owned purchase, including those tagged "nonConsumable". The outcome is read
	 * through getIsConsumeFinish and then getIsConsumeSuccess.
	 */
	public void consumeOwnedItems()
	{
		mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
			
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				
				if (result.isSuccess()) {
					List<Purchase> purchases = inventory.getAllPurchases();

					mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener(){
						
						public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
							int errCnt = 0;
							for (IabResult result : results) {
								if (result.isSuccess()) {
									Log.i(TAG, "consumeOwnedItems Success!!");
								}else{
									Log.i(TAG, "consumeOwnedItems error!!");
									errCnt += 1;
								}
							}

							// A single failed result marks the whole batch unsuccessful; with zero
							// failures it is reported as a success.
							if (errCnt > 0) {
								Log.i(TAG, "consumeOwnedItems Error");
								mIsConsumeSuccess = false;
								mIsConsumeFinish = true;
							}else{
								Log.i(TAG, "consumeOwnedItems Success");
								mIsConsumeSuccess = true;
								mIsConsumeFinish = true;
							}
						}
					});
				}else{
					// error.
					mIsConsumeSuccess = false;
					mIsConsumeFinish = true;
				}
			}
		});

	}
	
	/**
	 * One-shot: it returns true once per success and then resets, so read it only after
	 * getIsConsumeFinish has returned true.
	 */
	public boolean getIsConsumeSuccess() {
		if(mIsConsumeSuccess){
			mIsConsumeSuccess = false;
			return true;
		}
			
		return false;
	}
	
	public boolean getIsConsumeFinish() {
		if(mIsConsumeFinish){
			mIsConsumeFinish = false;
			return true;
		}
			
		return false;
	}
		
	
	// Listeners called when consuming a purchase finishes
    IabHelper.OnConsumeFinishedListener mConsumeFinishedRetryListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {    
			mRetryFlg = true;
        }
    };
    
    /**
     * The purchase finishes once the consume callback arrives, whatever its result;
     * mPurchaseStatus stays 1 from the server success.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedPurchaseListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {    
			mPurchaseFlg = true;
        }
    };
	
	
	/**
	 * Unlike the purchase and retry flags, mGetDetailFlg is not reset when read; it stays true
	 * until the next getItemDetails call.
	 */
	public void getItemDetails() {
		if (mHelper != null) mHelper.flagEndAsync();
		mGetDetailFlg 		= false;
		mGetDetailStatus 	= 0;
		
		if (!mIsInAppBillingV3Support) {
			Log.d(TAG, "Purchase failed.400");
			NPInAppBilling.setErrCode("201");
			mGetDetailStatus = 400;
			mGetDetailFlg = true;
			mItemDetails = "";
		}else{
			// The list is copied before the asynchronous query because mSkuList is cleared right
			// after, so setRequestItem calls made during the query go to the next batch.
			List<String> skuList = new ArrayList<String>();
			
			for (String sku : mSkuList) {
				skuList.add(sku);
			}
			mSkuList.clear();
			
			mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
				
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					if (result.isSuccess()) {
						mGetDetailStatus = 1;
						// The SKU details are serialized with JSONIC into the string that
						// getItemDetailsInfo returns.
						mItemDetails = JSON.encode(inventory.getAllSkuDetails());
					}else{
						NPInAppBilling.setErrCode("103");
						mGetDetailStatus = 2;
						mItemDetails = "";
					}
					
					mGetDetailFlg = true;
				}
			});
		
		}
	}

	/**
	 * Uses mPurchase and mOauthParam from the last purchaseItem, so call it only after
	 * getPurchaseStatus returns 100.
	 */
	public void postServerRequest(Activity activity, String intStr, String itemName, String price, String productlimit){
		new InAppBillingPostTask(activity, mPurchase, mUrl, mOauthParam, intStr, itemName, price, productlimit, mNPResponseInterface)
		.execute();
	}
	
	public void postServerRetryRequest(Activity activity, String issuccess, String str, String issubscription, String productlimt){
		Log.i(TAG, "postServerRetryRequest");
		new InAppBillingRetryTask(activity, mUrl, mOauthParam,issuccess, str, issubscription, productlimt, mNPRetryResponseInterface)
		.execute();
	}
	
	/**
	 * On success, status becomes 1 and the response detail is stored. The purchase finishes at
	 * once when the response has no purchase or its payload is "nonConsumable"; otherwise the
	 * purchase is consumed on the UI thread and mConsumeFinishedPurchaseListener sets the flag.
	 */
	private NPTaskBase.NPResponseInterface mNPResponseInterface = new NPTaskBase.NPResponseInterface(){

		@Override
		public void successResponse(NPHttpResponse response) {

			InAppBillingPostResponse inAppBillingPostResponse = (InAppBillingPostResponse)response;

			Log.i(TAG, "ownserver successResponse");
			mPurchaseStatus = 1;
			
			mPurchaseData = inAppBillingPostResponse.getResponseDetail();
			
			final InAppBillingPostResponse inAppBillingPostResponse2 = inAppBillingPostResponse;
			
			Log.i(TAG, "item status :"+(inAppBillingPostResponse.getPurchase() != null ? inAppBillingPostResponse.getPurchase().getDeveloperPayload() : null));
			if(inAppBillingPostResponse.getPurchase() == null || inAppBillingPostResponse.getPurchase().getDeveloperPayload().equals("nonConsumable")){
				mPurchaseFlg = true;
			}else{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if(mHelper != null) {
							mHelper.consumeAsync(inAppBillingPostResponse2.getPurchase(), mConsumeFinishedPurchaseListener);
						}
					}
				});
			}
				
		}
		@Override
		public void errorResponse(NPHttpResponse response) {
			Log.i(TAG, "ownserver errorResponse");
			InAppBillingPostResponse inAppBillingPostResponse = (InAppBillingPostResponse)response;
			if (response.isJsonErr()){
				mPurchaseStatus = 444;
				NPInAppBilling.setErrCode("300");
				mPurchaseData = inAppBillingPostResponse.getResponseDetail();
				mPurchaseFlg = true;
			}else{
				// Server status 2 gives 443 with code "400", 3 gives 442 with "401", 441 gives 441
				// with "402", and any other value gives 443 with "202"; a JSON error gives 444
				// with "300" before any of these checks.
				if (response.getVenusStatus()== 2){
					mPurchaseStatus = 443;
					NPInAppBilling.setErrCode("400");
				}else if (response.getVenusStatus() == 3){
					mPurchaseStatus = 442;
					NPInAppBilling.setErrCode("401");
				}else if (response.getVenusStatus() == 441){
					mPurchaseStatus = 441;
					NPInAppBilling.setErrCode("402");
				}else {
					mPurchaseStatus = 443;
					NPInAppBilling.setErrCode("202");
				}
				mPurchaseData = inAppBillingPostResponse.getResponseDetail();
				mPurchaseFlg = true;
			}
		}
	};
	
	/**
	 * Mirrors the purchase response handling for retries. On success the purchase consumed is
	 * mRetryPurchase, and when there is no helper the retry finishes without consuming.
	 */
	private NPTaskBase.NPResponseInterface mNPRetryResponseInterface = new NPTaskBase.NPResponseInterface(){
	
		@Override
		public void successResponse(NPHttpResponse response) {
			
			Log.i(TAG, "retry\u3000successResponse");
			
			mRetryStatus = 1;
			mRetryData = response.getResponseDetail();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(mHelper != null) {
						mHelper.consumeAsync(mRetryPurchase, mConsumeFinishedRetryListener);
					}else{
						mRetryFlg = true;
					}
				}
			});
			
		}
	
		@Override
		public void errorResponse(NPHttpResponse response) {
			Log.i(TAG, "retry errorResponse");
			if (response.isJsonErr()){
				mRetryStatus = 444;
				NPInAppBilling.setErrCode("300");
				mRetryData = response.getResponseDetail();
				mRetryFlg = true;
			}else{
				if (response.getVenusStatus() == 2){
					mRetryStatus = 443;
					NPInAppBilling.setErrCode("400");
				}else if (response.getVenusStatus() == 3){
					mRetryStatus = 442;
					NPInAppBilling.setErrCode("401");
				}else if (response.getVenusStatus() == 441){
					mRetryStatus = 441;
					NPInAppBilling.setErrCode("402");
				}else{
					mRetryStatus = 443;
					NPInAppBilling.setErrCode("202");
				}
				mRetryData = response.getResponseDetail();
				mRetryFlg = true;
			}
		}
	};

	// counts purchases whose payload does not mark them as non-consumable
	private int getNotConsumeCount(List<Purchase> purchases){
		
		// For example, payloads "nonConsumable", "" and "x" give a count of 2.
		int notConsumCount = 0;
		
		for (Purchase purchase : purchases) {
			if(!purchase.getDeveloperPayload().equals("nonConsumable")) notConsumCount++;
		}
		
		return notConsumCount;
	}
	
	/**
	 * Three outcomes go to Unity directly through retryRequestFinish: 400 when unsupported, 201
	 * when there is nothing to retry, and 443 when the query fails. Otherwise the "receiver"
	 * message carries the retry params, after which Unity is expected to call
	 * postServerRetryRequest, which posts mOauthParam.
	 */
	public void retryServerRequest() {
		if (mHelper != null) mHelper.flagEndAsync();
		mRetryFlg 		= false;
		mRetryStatus 	= 0;
		mRetryData		= "";
		Log.i(TAG, "start retryServerRequest");
		
		if (!mIsInAppBillingV3Support) {
			NPInAppBilling.setErrCode("201");
			UnityPlayer.UnitySendMessage("receiver_", "retryRequestFinish", String.valueOf(400)); 
		}else{
			mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
				
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					
					if (result.isSuccess()) {
						boolean noConsumableItem = false;
						List<Purchase> purchases = inventory.getAllPurchases();
						if(getNotConsumeCount(purchases) == 0){
							noConsumableItem = true;
						}

						Purchase retryPurchase = null;
						// An empty list also gives a count of 0, so noConsumableItem alone already
						// covers that case.
						if (purchases.isEmpty()||noConsumableItem) {
							Log.i(TAG, "no item");
							UnityPlayer.UnitySendMessage("receiver_", "retryRequestFinish", String.valueOf(201)); 
						}else{
							Iterator<Purchase> iterator = purchases.iterator();
							// Only the first purchase not tagged "nonConsumable" is taken per call,
							// because of the break. mRetryPurchase is what gets consumed after a
							// successful retry post.
							while (iterator.hasNext()){
								retryPurchase = iterator.next();
								if(retryPurchase.getDeveloperPayload().equals("nonConsumable")) continue;
								mRetryPurchase = retryPurchase;
								Log.i(TAG, "retryServerRequest retryStart");
								// requestType 2 is passed here, and mOauthParam is overwritten, so
								// a pending purchase's params are replaced.
								String oauthParam = generateParams(retryPurchase.getSku(), retryPurchase.getSignature(), Base64.encode(retryPurchase.getOriginalJson().getBytes()), true);
								mOauthParam = oauthParam;
								UnityPlayer.UnitySendMessage("receiver_", "receiver", oauthParam); 
								break;
							}
							
						}
				        					
					}else{
						NPInAppBilling.setErrCode("102");
						UnityPlayer.UnitySendMessage("receiver_", "retryRequestFinish", String.valueOf(443)); 
					}
				}
			});
		
		}
	}

	public interface OnSendServerFinishedListener {
		public void onSendFinished(Purchase purchase, int status, String message);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Builds {"response":[sku,...]} from the purchases tagged "nonConsumable"; purchases with any
	 * other payload are left out.
	 */
	public void restoreStart() {
		if (mHelper != null) mHelper.flagEndAsync();
		mIsRestoreFinish 		= false;
		mRestoreStatus 	= 0;
		mRestoreResponse		= "";
		Log.i(TAG, "start retryServerRequest");
		
		if (!mIsInAppBillingV3Support) {
			NPInAppBilling.setErrCode("201");
			mRestoreStatus = 400;
			mIsRestoreFinish = true;
		}else{
			mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					if (result.isSuccess()) {
						List<Purchase> purchases = inventory.getAllPurchases();

						JSONArray responseArray = new JSONArray();
						int nonConsumableCount = 0;
						
						for (Purchase purchase : purchases) {
							if(purchase.getDeveloperPayload().equals("nonConsumable")){
								responseArray.put(purchase.getSku());
								nonConsumableCount++;
							}
						}
						
						if (nonConsumableCount <= 0){
							mRestoreStatus = 201;
							mIsRestoreFinish = true;
						}else{
							JSONObject responseObject = new JSONObject();
							try {
								responseObject.put("response", responseArray);
							} catch (JSONException e) {
								mRestoreStatus = 406;
								mIsRestoreFinish = true;
							}
							mRestoreStatus = 200;
							mRestoreResponse = responseObject.toString(); 
							mIsRestoreFinish = true;
						}
					}else{
						mRestoreStatus = 400;
						mIsRestoreFinish = true;
					}
				}
			});
		}
	}
	
	/**
	 * One-shot: it returns true once per finished restore and then resets; the status and response
	 * stay readable afterward.
	 */
	public boolean getIsRestoreFinished() {
		if(mIsRestoreFinish){
			mIsRestoreFinish = false;
			return true;
		}
		
		return false;
	}
	
	public int getRestoreStatus() {
		return mRestoreStatus;
	}
	
	public String getRestoreResponse() {
		return mRestoreResponse;
	}
	
	public void setRequestItem(String productId) {
		mSkuList.add(productId);
	}
	
	/**
	 * Not reset on read; see getItemDetails.
	 */
	public boolean getIsGetDetailsFinished() {
		return mGetDetailFlg;
	}
	
	public int getDetailStatus() {
		return mGetDetailStatus;
	}
	
	public String getItemDetailsInfo() {
		return mItemDetails;
	}
	
	/**
	 * One-shot: it returns true once for each finished server stage, or for a store failure that
	 * sets the flag.
	 */
	public boolean getIsPurchaseFinished() {
		if(mPurchaseFlg){
			mPurchaseFlg = false;
			return true;
		}else{
			return false;
		}

	}
	
	public int getPurchaseStatus() {
		return mPurchaseStatus;
	}
	
	public boolean getIsInAppBillingV3Support() {
		return mIsInAppBillingV3Support;
	}
	
	public boolean getIsSubscriptionSupport() {
		return mIsSubscriptionSupport;
	}
	
	public String getPurchasedInfo() {
		return mPurchaseData;
	}
	
	/**
	 * One-shot like the other finish flags; mRetryStatus and mRetryData stay readable afterward.
	 */
	public boolean getIsRetryFinished() {
		boolean flg = false;
		if(mRetryFlg){
			flg = mRetryFlg;
			mRetryFlg = false;
		}
		
		return flg;
	}
	
	public int getRetryStatus() {
		return mRetryStatus;
	}
	
	public String getRetryInfo() {
		return mRetryData;
	}
	
	/**
	 * One-shot: it returns true once per store-stage outcome; check getPurchaseStatus to tell 100
	 * from the failure codes.
	 */
	public boolean getIsOauthFinished() {
		if(mOauthFlg){
			mOauthFlg = false;
			return true;
		}
		
		return false;
	}
	
	public String getOauthInfo() {
		return mOauthParam;
	}
	
	/**
	 * The reference is kept after dispose, so the null checks elsewhere still pass.
	 */
	public void purchaseDestroy() {
		if (mHelper != null) 
			mHelper.dispose();
	}
	/**
	 * Passed to the helper in init; each callback is forwarded to Unity as "OnCatchNull" with an
	 * empty message.
	 */
	private IabHelper.OnCatchNullListener mCatchNullListener = new IabHelper.OnCatchNullListener(){
		@Override
		public void onCatchNull() {
			Log.d(TAG, "onCatchNull call!!");
			UnityPlayer.UnitySendMessage("receiver_", "OnCatchNull", ""); 
		}
	};
}
