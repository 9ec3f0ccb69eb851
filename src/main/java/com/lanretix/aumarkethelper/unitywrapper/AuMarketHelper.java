/*
 * Bridges Unity scripts to the market client. Unity calls the public methods, which forward
 * requests to the shared ALMLManager and its ALMLClient, and each result goes back to the named
 * Unity game object through UnitySendMessage as a small JSON string. Init must run first: it
 * stores the game object name and, on the UI thread, fetches the manager and client, then sends
 * CallbackInit to signal they are ready. Receipts are forwarded only after the manager's signature
 * check, and a failed check is reported as code -99.
 */
package com.lanretix.aumarkethelper.unitywrapper;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lanretix.market.alml.lib.ALMLClient;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class AuMarketHelper
{
    /**
     * Package name sent with every receipt and invalidation request.
     */
    final String package_name = "jp.co.studioz.au.ElementalStory"; // ゲームパッケージ名

    boolean invalidBeforeBuy;

    /**
     * コンストラクタ
     */
    public AuMarketHelper()
    {
    }

	/**
	 * UnityやALMLのClientのインスタンス
	 */
	protected ALMLManager mAlmlMng;
	protected ALMLClient mALMLClient;
	protected static ProgressDialog mProgressDlg;
	/**
	 * Target of every UnitySendMessage; set by Init, and still null if Init was given null.
	 */
	private String mGameObject = null; // Unityに渡すゲームオブジェクトの名前

	/**
	 * 初期化処理
	 * @param gameObject Unity側スクリプトが付いているゲームオブジェクトの名前
	 */
	public void Init(final String gameObject) {

		// Without a name no callback could reach Unity, so Init stops here and the manager is
		// never fetched.
		if(null == gameObject) {
			System.err.println("gameObject is null");
			return;
		}

		mGameObject = gameObject;

		// The manager and client are assigned inside the Runnable, so they stay null until it runs
		// on the UI thread; Unity should wait for CallbackInit before calling the other methods.
		final Activity activity = UnityPlayer.currentActivity;
		// UI系処理はUI thread上で実行
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// マネージャークラスのインスタンス生成
				mAlmlMng = ALMLManager.getInstance();
				// Contextを指定
				mAlmlMng.setContext(activity);
				// ALMLClientインスタンス取得
				mALMLClient = mAlmlMng.getALMLClient();
				UnityPlayer.UnitySendMessage(mGameObject, "CallbackInit", "");
			}
		});

	}

	/**
	 * bind処理を行う
	 */
	public void Bind() {
		// Binds on the caller's thread and reports the raw bind code, for example -2 as
		// {"resultCode":-2}.
		int result = mAlmlMng.exeBind();
		UnityPlayer.UnitySendMessage(mGameObject, "CallbackBind", "{\"resultCode\":" + result + "}" );
	}

	/**
	 * unbind処理を行う
	 */
	public void Unbind(){
		// Skipped when Init's Runnable has not run yet, so an early Unbind does nothing.
		if( mAlmlMng != null ){
			mAlmlMng.exeUnbind();
		}
	}

    /**
     * auマーケットへレシートの確認を要求する
     *
     * @param id アイテムID
     */
	public void confirmReceipt(String id)
	{
		// A null item ID is sent as an empty string instead of being rejected, unlike in
		// issueReceipt and invalidateItem.
		if(null == id)
			id = "";

		int type = 1; // アイテムタイプ
		String description = "";
		String extra = "";


		// The answer comes back through mItemReceiptCallback's onConfirmReceiptResult.
		mALMLClient.confirmReceipt(package_name, mItemReceiptCallback, id, description, extra, type);
	}

    /**
     * auマーケットへレシートの発行を要求する
     *
     * 結果は次のような命令で Unity 側へ送ります。
     *
     * UnitySendMessage(mGameObject, "CallbackIssueReceipt",
     *	     "{\"resultCode\":" + resultCode + ",\"receipt\":\"" + receipt + "\",\"signature\":\"" + signature + "\"}");
     *
     * @param productid 商品ID
     */
	public void issueReceipt(String productid)
	{
        if(null == productid)
        {
            System.err.println("itemId is null");
            return;
        }

		String description = "";
		String extra = "";

		// The answer comes back through onIssueReceiptResult.
		mALMLClient.issueReceipt(package_name, mItemReceiptCallback, productid, description, extra);
	}

    /**
     * auマーケットへ購入アイテムの無効化を要求する
     *
     * @param productid 商品ID
     */
	public void invalidateItem(String productid)
	{
		 if(null == productid)
		 {
		     System.err.println("itemId is null");
		     return;
		 }

		String description = "";
		String extra = "";

		// The answer comes back through onInvalidateItemResult, which forwards only the code.
		mALMLClient.invalidateItem(package_name, mItemReceiptCallback, productid, description, extra);

	}

	/**
     * コールバック
     */
	private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback()
	{
		@Override
		public void onIssueReceiptResult( int resultCode, String receipt, String signature, Map<String, Object> extra )
		{
			// signatureチェック
	    	try	{
	    		// A non-zero code skips verification: the receipt gets its quotes escaped and both
	    		// values are forwarded as given, with null turned into "".
	    		if(resultCode != 0)
	    		{
	    			// エラー発生時処理
	    			receipt = receipt == null ? "" : receipt.replaceAll("\"", "\\\\\"");
	    			signature = signature == null ? "" : signature;
	    		}
	    		else
	    		{
	    			// With code 0, the receipt is forwarded only if its signature verifies; a
	    			// mismatch, or any exception such as one from a null receipt, becomes code -99
	    			// with empty strings.
	    			if (mAlmlMng.checkSignatureReceipt(receipt, signature))
	    			{
	    				// signatureチェックに成功した場合のみreceiptを渡す
	    				receipt = receipt.replaceAll("\"", "\\\\\"");
	    			}
	    			else
	    			{
	    				// signatureチェックに失敗した場合は
	    				receipt = "";
	    				signature = "";
	    				// エラーコードは-99にする
	    				resultCode = -99;
	    			}
	    		}
	    	}
	    	catch( Exception e )
	    	{
				resultCode = -99;
				receipt = "";
				signature = "";
	    	}

			// Quotes in the receipt were escaped above, so a"b is sent as a\"b and stays inside
			// its JSON string value; the JSON is built by plain concatenation.
			UnityPlayer.UnitySendMessage(mGameObject, "CallbackIssueReceipt", "{" +
					"\"resultCode\":" + resultCode + "," +
					"\"receipt\":\"" + receipt + "\"," +
					"\"signature\":\"" + signature +"\"}");
		}

		@Override
		public void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extra){
		}

		@Override
		public void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extra) {
			// signatureチェック
	    	try	{
	    		// Same rules as onIssueReceiptResult, except that an exception is also printed to
	    		// standard error.
	    		if(resultCode != 0)
	    		{
	    			// エラー発生時処理
	    			receipt = receipt == null ? "" : receipt.replaceAll("\"", "\\\\\"");
	    			signature = signature == null ? "" : signature;
	    		}
	    		else
	    		{
	    			if (mAlmlMng.checkSignatureReceipt(receipt, signature))
	    			{
	    				// signatureチェックに成功した場合のみreceiptを渡す
	    				receipt = receipt.replaceAll("\"", "\\\\\"");
	    			}
	    			else
	    			{
	    				// signatureチェックに失敗した場合は
	    				receipt = "";
	    				signature = "";
	    				// エラーコードは-99にする
	    				resultCode = -99;
	    			}
	    		}
	    	}
	    	catch( Exception e )
	    	{
	    		System.err.println(e);
	    		resultCode = -99;
				receipt = "";
				signature = "";
	    	}

			// Same JSON shape as CallbackIssueReceipt, sent to CallbackConfirmReceipt instead.
			UnityPlayer.UnitySendMessage(mGameObject, "CallbackConfirmReceipt", "{" +
					"\"resultCode\":" + resultCode + "," +
					"\"receipt\":\"" + receipt + "\"," +
					"\"signature\":\"" + signature +"\"}");
		}

		@Override
		public void onInvalidateItemResult(int resultCode, Map<String, Object> extra) {

			// Invalidation returns no receipt to verify, so the code is forwarded as is.
			UnityPlayer.UnitySendMessage(mGameObject, "CallbackInvalidateItem", "{" +
					"\"resultCode\":" + resultCode + "}");
		}

    };
}
