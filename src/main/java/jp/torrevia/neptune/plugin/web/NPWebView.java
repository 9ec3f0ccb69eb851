/*
 * Static entry point that the Unity side calls to drive one shared embedded web view. Most calls
 * that touch the view are posted to the UI thread through the given activity and forwarded to the
 * shared controller. The status getters read the controller directly on the caller's thread. It
 * also keeps a list of URL prefixes that the controller's navigation hook sends to an external
 * browser. openWebViewActivity instead opens a separate activity with the URL and a hook URL
 * passed as extras.
 */
package jp.torrevia.neptune.plugin.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NPWebView {
	/**
	 * Log tag for the external-browser list messages.
	 */
	private static final String TAG							= NPWebView.class.getSimpleName();
	/**
	 * Webviewのコントローラー処理クラスです。
	 */
	public static WebViewController mWebViewController = new WebViewController();

	/**
	 * WebViewから外部ブラウザに飛ばすURLを保存するリスト
	 */
	private static List<String> mExternalBrowserUrlList = new CopyOnWriteArrayList<String>();

	/**
	 * Returns the live list itself, so later additions and clears are visible to the controller as
	 * it checks each navigation.
	 */
	public static List<String> getExternalBrowserUrlList() {
		return mExternalBrowserUrlList;
	}

	/**
	 * WebView初期化
	 * @param guid	端末のユニークID
	 * @param osType	端末のOSタイプ
	 * @param mActivity	アクティビティ
	 */
	public static void init(final String guid, final int osType, final Activity mActivity)
	{
		// osType is turned into a string here because the controller stores and sends it as a
		// header value.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mWebViewController.init(guid, String.valueOf(osType), mActivity);
			}
		});
	}

	/**
	 * WebViewを開く
	 * @param requestUrl url
	 * @param header Authorizationヘッダー
	 * @param param Webviewに表示したいパラメータ
	 * @param mActivity	アクティビティ
	 */
	public static void loadUrl(final String requestUrl, final String header, final String param, final Activity mActivity)
	{
		// Opens a visible web view with the progress spinner shown.
		loadUrl(requestUrl, header, param, mActivity, false, false);
	}

	/**
	 * WebViewを開く(WebViewを隠したりcustomオプションを設定可能)
	 * @param requestUrl url
	 * @param header Authorizationヘッダー
	 * @param param Webviewに表示したいパラメータ
	 * @param mActivity	アクティビティ
	 * @param isHidden	WebViewを非表示にするか？
	 * @param isProgressView	ダウンロードプログレスを非表示にするか？※ミニゲームなどユーザーに見せたくない場合にtrueにする
	 */
	public static void loadUrl(final String requestUrl, final String header, final String param, final Activity mActivity, final boolean isHidden, final boolean isProgressView)
	{
		// The load runs later on the UI thread, so the status getters may still report the
		// previous load right after this returns.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mWebViewController.openWebView(requestUrl, header, param, isHidden, isProgressView);
			}
		});
	}

	/**
	 * WebViewを閉じる
	 * @param mActivity	アクティビティ
	 */
	public static void unLoadUrl( final Activity mActivity )
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Destroying removes the view and its layout; a later loadUrl builds new ones.
				mWebViewController.destroy();
			}
		});
	}

	/**
	 * WebViewを再読み込み
	 * @param mActivity	アクティビティ
	 */
	public static void reLoadUrl( final Activity mActivity )
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mWebViewController.reLoad();
			}
		});
	}

	/**
	 * Webviewの位置とサイズの設定(XY軸からの距離)
	 * @param x	X軸
	 * @param y	Y軸
	 * @param width	横幅
	 * @param height	縦幅
	 * @param mActivity	アクティビティ
	 */
	public static void setPosition(final int x, final int y, final int width, final int height, final Activity mActivity)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only stores the values; they take effect when the web view is next created, not
				// on an open one.
				mWebViewController.setPosition(x, y, width, height);
			}
		});
	}

	/**
	 * Webviewの読み込みが完了しているかどうか？
	 * @return Webviewが読み込み完了しているかどうか？
	 */
	public static boolean getIsLoadFinished()
	{
		// Read without switching threads; it turns true when a page finishes or an error is
		// received.
		return mWebViewController.getIsLoadFinished();
	}

	/**
	 * Webviewの読み込みに成功したかどうか？
	 * @return Webviewが読み込み成功したかどうか？
	 */
	public static String getIsLoadSuccess()
	{
		// Returns the string "success" or "error", not a boolean.
		return mWebViewController.getIsLoadSuccess();
	}

	/**
	 * キャッシュの削除
	 */
	public static void cleanCache()
	{
		// Posted to the UI thread, which the web view's methods require.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted through the main looper, so this call needs no activity.
				mWebViewController.cleanCache();
			}
		});
	}

	/**
	 *  Webviewの隠す処理
	 */
	public static void isHiddenWebView(final boolean isHidden, final Activity mActivity)
	{
		// A null activity turns this call into a no-op.
		if(mActivity == null) return;
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mWebViewController.isHiddenWebView(isHidden);
			}
		});
	}

	/**
	 * Webviewが初期化されているかどうか？
	 * @return 初期化されているかどうか？
	 */
	public static boolean isInitialized()
	{
		return mWebViewController.isInitialized();
	}

	public static void openNextPage(final Activity mActivity)
	{
		if(mActivity == null) return;
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The controller's boolean result is dropped here, so Unity gets no report of
				// whether the page changed.
				mWebViewController.openNextPage();
			}
		});
	}

	public static void openPrevPage(final Activity mActivity)
	{
		if(mActivity == null) return;
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mWebViewController.openPrevPage();
			}
		});
	}

	public static void setBackgroundColor(final int alpha ,final int r ,final int g ,final int b, final Activity mActivity)
	{
		if(mActivity == null) return;
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// All four values at zero make the controller switch to a fully transparent
				// background.
				mWebViewController.setBackgroundColor(alpha, r, g, b);
			}
		});
	}

	/**
	 * 外部ブラウザで開くURLの前方一致パターンを追加する
	 * @param url
	 */
	public static void setExternalBrowserUrl(String url){
		// A null or empty prefix is only logged; the same prefix may be added more than once.
		if (!TextUtils.isEmpty(url)) {
			if (null != mExternalBrowserUrlList) {
				mExternalBrowserUrlList.add(url);
			}
		} else {
			Log.d(TAG, "setExternalBrowserUrl : url isEmpty.");
		}
	}

	/**
	 * 外部ブラウザ起動条件に設定したurlを初期化する
	 */
	public static void clearExternalBrowserUrl(){
		if (null != mExternalBrowserUrlList) {
			// After clearing, no navigation is sent to the external browser by prefix matching.
			mExternalBrowserUrlList.clear();
			Log.d(TAG, "clearExternalBrowserUrl : All Clear.");
		}
	}


	/**
	 * 新しいアクティビティでWebViewを開く
	 * @param requestUrl 対象URL
	 * @param hookUrl hook対象URL(反応するURL)
	 * @param mActivity	アクティビティ
	 */
	public static void openWebViewActivity(final String requestUrl, final String hookUrl,final Activity mActivity){
		// The request and hook URLs travel as the string extras "requestUrl" and "hookUrl".
		final Intent intent = new Intent(mActivity, NpWebViewActivity.class);
		intent.putExtra("requestUrl", requestUrl);
		intent.putExtra("hookUrl",hookUrl);
		// If that activity is already in the task, it is brought to the front rather than started
		// again.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Started directly on the caller's thread, without posting to the UI thread.
		mActivity.startActivity(intent);
	}
}
