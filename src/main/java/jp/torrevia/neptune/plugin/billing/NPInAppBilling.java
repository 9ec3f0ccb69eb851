/*
 * Exposes a fixed set of static entry points over one shared InAppBillingController, so every
 * caller drives the same billing state. Calls that start work (init, purchase, consume, item
 * details, server posts, retry, restore) are posted with runOnUiThread and return at once, often
 * before the controller has run. The caller then polls the getIs...Finished, status and info
 * getters for the outcome. setRequestItem, the getters, onActivityResult and purchaseDestroy call
 * the controller on the caller's own thread. An error string is held apart from the controller and
 * handed out once through getErrCode.
 */
package jp.torrevia.neptune.plugin.billing;

import android.app.Activity;
import android.content.Intent;

public class NPInAppBilling {
	
	/**
	 * Created when the class loads and never reassigned in this class, so state set up by init
	 * carries over to every later call in the process.
	 */
	private static InAppBillingController mInAppBillingController = new InAppBillingController();
	/**
	 * Starts as the empty string, which getErrCode also returns when no error has been set since
	 * the last read.
	 */
	private static String mErrCode = "";
	public NPInAppBilling()
    {
    }
	
	public static void init(final String publicKey, final String url,
			final String activityId, final String verCheckParam, final Activity _a)
	{
		// Posted rather than run directly. Later posted calls queue behind it in order, while
		// direct calls such as setRequestItem may reach the controller before it has run.
		_a.runOnUiThread(new Runnable() {
			public void run()
			{
				mInAppBillingController.init(publicKey, url, activityId, verCheckParam, _a);
			}
		});
	}
	
	public static void purchaseItem(final String sku, final boolean isConsumable, Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				mInAppBillingController.purchaseItem(sku, isConsumable);
			}
		});
	}
	
	/**
	 * 所持アイテムを未消費状態にする
	 * @param activity
	 */
	public static void consumeOwnedItems(Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				mInAppBillingController.consumeOwnedItems();
			}
		});
	}
	
	/**
	 * アイテム情報の取得
	 * @param a
	 */
	public static void getItemDetails(Activity a)
	{
		a.runOnUiThread(new Runnable() {
			public void run()
			{
				mInAppBillingController.getItemDetails();
			}
		});
	}
	
	public static void postServerRequest(
			final String header,
			final String uuid,
			final String guid,
			final String deviceModel,
			final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				mInAppBillingController.postServerRequest(activity, header, uuid, guid, deviceModel);
			}
		});
	}
	
	public static void postServerRetryRequest(
			final String header,
			final String uuid,
			final String guid,
			final String deviceModel,
			final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				mInAppBillingController.postServerRetryRequest(activity, header, uuid, guid, deviceModel);
			}
		});
	}
	
	public static void retryServerRequest(Activity a)
	{
		a.runOnUiThread(new Runnable() {
			public void run()
			{
				mInAppBillingController.retryServerRequest();
			}
		});
	}
	/**
	 * Not posted: the controller receives the value on the caller's thread at once, ahead of any
	 * work still queued on the UI thread.
	 */
	public static void setRequestItem(String str)
	{
		mInAppBillingController.setRequestItem(str);
	}
	public static void restoreStart(Activity _a)
	{		
		_a.runOnUiThread(new Runnable() {
			public void run()
			{
				mInAppBillingController.restoreStart();
			}
		});
	}
	
	
	public static boolean getIsRestoreFinished()
	{
		return mInAppBillingController.getIsRestoreFinished();
	}
	public static int getRestoreStatus()
	{
		return mInAppBillingController.getRestoreStatus();
	}
	public static String getRestoreResponse()
	{
		return mInAppBillingController.getRestoreResponse();
	}
	
	/* 購入通信系 */
	public static boolean getIsPurchaseFinished()
	{
		return mInAppBillingController.getIsPurchaseFinished();
	}
	public static int getPurchaseStatus()
	{
		return mInAppBillingController.getPurchaseStatus();
	}
	public static int getDetailStatus()
	{
		return mInAppBillingController.getDetailStatus();
	}
	
	public static boolean getIsGetDetailsFinished()
	{
		return mInAppBillingController.getIsGetDetailsFinished();
	}
	public static String getItemDetailsInfo()
	{
		return mInAppBillingController.getItemDetailsInfo();
	}
	
	public static String getPurchasedInfo()
	{
		return mInAppBillingController.getPurchasedInfo();
	}
	
	
	public static boolean getIsInAppBillingV3Support()
	{
		return mInAppBillingController.getIsInAppBillingV3Support();
	}
	public static boolean getIsSubscriptionSupport()
	{
		return mInAppBillingController.getIsSubscriptionSupport();
	}
	public static boolean getIsRetryFinished()
	{
		return mInAppBillingController.getIsRetryFinished();
	}
	public static int getRetryStatus()
	{
		return mInAppBillingController.getRetryStatus();
	}
	public static String getRetryInfo()
	{
		return mInAppBillingController.getRetryInfo();
	}
	public static boolean getIsOauthFinished()
	{
		return mInAppBillingController.getIsOauthFinished();
	}
	public static String getOauthInfo()
	{
		return mInAppBillingController.getOauthInfo();
	}
	public static boolean getIsConsumeFinish() {
		return mInAppBillingController.getIsConsumeFinish();
	}
	public static boolean getIsConsumeSuccess() {
		return mInAppBillingController.getIsConsumeSuccess();
	}
	
	/**
	 * Forwarded synchronously, unlike the posted calls, so the controller sees the result inside
	 * the host's own callback.
	 */
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if(mInAppBillingController != null)
		{
			mInAppBillingController.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void purchaseDestroy()
	{
		mInAppBillingController.purchaseDestroy();
	}
	
	public static String getErrCode()
	{
		// Read-and-clear: the value is returned once and reset to "", so a second call returns ""
		// until setErrCode stores a new one.
		String errStr = mErrCode;
		mErrCode = "";
		return errStr;
		
	}
	public static void setErrCode(final String str)
	{
		mErrCode = str;
	}
}
