package jp.torrevia.neptune.plugin.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import jp.torrevia.neptune.plugin.etc.NPDevice;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewController
{
	/**
	 * Log tag for the navigation and status messages.
	 */
	private static final String TAG=WebViewController.class.getSimpleName();
	private static final String EXTERNAL_BROWSER_HOOK_KEY="extbrowseropen:";
	/**
	 * WebViewの親Layoutです
	 */
	private static FrameLayout layout;
	/**
	 * 親Activityです
	 */
	private Activity mActivity				= null;
	/**
	 * Webviewです
	 */
	private	WebView mWebView				= null;
	/**
	 * ダウンロードプログレスです
	 */
	private ProgressBar mProgress           = null;

	/**
	 * WebViewの位置(X軸)です
	 */
	private int mX							= 0;
	/**
	 * WebViewの位置(Y軸)です
	 */
	private int mY							= 0;
	/**
	 * WebViewのサイズ(横幅)です
	 */
	private int mWidth						= 0;
	/**
	 * WebViewのサイズ(縦幅)です
	 */
	private int mHeight						= 0;
	/**
	 * ロードが終わっているかどうか？のフラグです
	 */
	private boolean mIsLoadFinished         = false;
	/**
	 * ロードが正常に終わったかどうか？のフラグです
	 */
    private String mIsLoadSuccess           = "error";
	/**
	 * アプリのVersionです
	 */
	private String mAppVersion				= null;
	/**
	 * 端末のGUIDです
	 */
	private String mGuid					= null;
	/**
	 * 端末のOsTypeです
	 */
	private String mOsType					= null;
	/**
	 * 端末の国情報です
	 */
	private String mCountryCode				= null;

	/**
	 * 初期化処理
	 * @param guid がい☆どな
	 * @param osType おーえす
	 * @param mActivity Activity
	 */
	public void init(final String guid, final String osType, final Activity mActivity)
	{
		// Only stores values and creates no view; the stored activity is what isInitialized
		// reports on and what openWebView attaches to.
		this.mActivity = mActivity;
		mAppVersion = NPDevice.getVersion(mActivity);
		mGuid = guid;
		mOsType = osType;
		// destroy does not clear this value or the activity, so after destroy isInitialized stays
		// true and loads send only the country and Authorization headers until init runs again.
		mCountryCode = NPDevice.getCountryCode();
		return;
	}

	/**
	 * WebViewを破壊する
	 */
	public void destroy()
	{
		if( mWebView != null )
		{
			// Removes the web view and the progress bar before the layout itself is detached from
			// the content view.
			layout.removeAllViews();
			((ViewGroup) layout.getParent()).removeView(layout);
			// Destroyed only after it is detached from every parent.
			mWebView.destroy();
			layout = null;
			mWebView = null;
			mProgress = null;
			mAppVersion = null;
			mGuid = null;
			mOsType = null;
		}
	}

	/**
	 *
	 * @param url url
	 * @param param パラメータ
	 * @param header ヘッダー
	 */
	private void loadUrl(String url, String param, String header)
	{
		if( mWebView != null )
		{
			// The flags are reset before loading so that polling reports "unfinished" until a page
			// callback sets them.
			mIsLoadFinished = false;
            mIsLoadSuccess = "error";
			if( !TextUtils.isEmpty(param) )
			{
				url += "/?" + param;
			}
			// Only non-empty values become headers, so headers cleared by destroy are simply left
			// out.
			final Map<String, String> headers = new HashMap<String, String>();
			if( !TextUtils.isEmpty(mAppVersion)) headers.put("X-AppVer", mAppVersion);
			if( !TextUtils.isEmpty(mGuid) ) headers.put("x-guid", mGuid);
			if( !TextUtils.isEmpty(mOsType) ) headers.put("x-ostype", mOsType);
			if( !TextUtils.isEmpty(mCountryCode) ) headers.put("country_code", mCountryCode);
			if( !TextUtils.isEmpty(header) ) headers.put("Authorization", header);

	        mWebView.loadUrl( url, headers );
		}
		else
		{
			Log.i(TAG, "loadUrl is null");
		}
	}

	/**
	 * WebViewを表示する
	 * @param url url
	 * @param header ヘッダー
	 * @param param パラメータ
	 * @param isHidden 非表示にするか?
	 * @param isProgressView ダウンロードプログレスを非表示にするか？
	 */
	public void openWebView(String url, String header, String param, boolean isHidden, boolean isProgressView)
	{
		// Built once; later calls reuse the view, so isHidden, isProgressView and the stored frame
		// apply only on the first open after creation.
		if( mWebView == null )
		{
			layout = new FrameLayout(mActivity);
			// Uses the frame from setPosition, for example (20, 100, 600, 800) gives a 600x800
			// view with its top left corner at 20, 100; without setPosition, width and height stay
			// 0.
			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(mWidth, mHeight, Gravity.NO_GRAVITY);
			lParams.setMargins(mX, mY, 0, 0);
			mActivity.addContentView(layout, lParams);
			// Sets the same parameters on the layout again after adding it.
			layout.setLayoutParams(lParams);
			layout.setFocusable(true);
    		layout.setFocusableInTouchMode(true);
			mWebView = new WebView(mActivity);
			// Transparent from the start so the Unity scene shows through until the page paints.
			setBackgroundTransparent();
			layout.addView(mWebView);

			// WebViewの表示・非表示処理
			if( isHidden )
			{
				layout.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
			else
			{
				layout.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.VISIBLE);
			}

			WebSettings settings = mWebView.getSettings();
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(true);
			settings.setDefaultTextEncodingName("utf-8");

			// 独自のWebViewClientを設定します。
			mWebView.setWebViewClient(mWebViewClient);

			/**
			 * ダウンロードプログレス表示設定
			 */
			if( !isProgressView )
			{
				// The spinner exists only when progress is not suppressed, which is why the chrome
				// client checks it for null.
				mProgress = new ProgressBar(mActivity,null,android.R.attr.progressBarStyleSmall);
				layout.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
	            mProgress.setMax(100);
	            // Hidden until the first progress report below 100.
	            mProgress.setVisibility(View.GONE);
            }

            mWebView.setWebChromeClient(new WebChromeClient()
            {
                public void onProgressChanged(WebView view, int progress)
                {
					// Each value under 100 shows the spinner with that value; 100 hides it.
					if( progress < 100 )
					{
						if( mProgress != null )
						{
							mProgress.setVisibility(View.VISIBLE);
		                    mProgress.setProgress(progress);
	                    }
                    }
                    else if( mProgress != null )
                    {
	                    mProgress.setVisibility(View.GONE);
	                 }
	            }
            });
		}
		// The private loader takes param before header, the reverse of this method's order.
		loadUrl(url, param, header);
		return;
	}

	/**
	 * WebViewをリロード
	 */
	public void reLoad()
	{
		// Leaves the load flags as they are; the page callbacks update them.
		if( mWebView != null ) mWebView.reload();
	}

	/**
	 * WebViewの座標位置とサイズ設定
	 * @param x ここでいうとXから右に何ドット
	 * @param y ここでいうとして何ドット
	 * @param w ここでいうと横何ドット
	 * @param h ここでいうと縦何ドット
	 */
	public void setPosition(int x, int y, int w, int h)
	{
		// The frame is read only when openWebView creates the layout.
		mX = x;
		mY = y;
		mWidth = w;
		mHeight = h;
	}

	/**
	 * ページロードが完了しているかのチェック
	 * @return ロード完了しているか
	 */
	public boolean getIsLoadFinished()
	{
		return mIsLoadFinished;
	}

	/**
	 *
	 * @return ロードが正常に終わっているかチェックする
	 */
    public String getIsLoadSuccess(){
        return mIsLoadSuccess;
    }

	/**
	 * 非表示か表示かを指定する
	 * @param isHidden 非表示にする
	 */
	public void isHiddenWebView(boolean isHidden)
	{
		if( mWebView == null ) return;

		if( isHidden )
		{
			// The layout's visibility is the one checked; the web view is set to match it.
			if(layout.getVisibility() != View.GONE)
			{
				layout.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
			else
			{
				Log.i(TAG, "WebView already hidden");
			}
		}
		else
		{
			if(layout.getVisibility() != View.VISIBLE)
			{
				layout.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.VISIBLE);
			}
			else
			{
				Log.i(TAG, "WebView already open");
			}
		}
	}

	/**
	 * 初期化チェック
	 * @return 初期化されているかチェックする
	 */
	public boolean isInitialized()
	{
		// True once init has stored an activity, whether or not a web view exists.
		if (mActivity == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * WebViewのクリア
	 */
	public void cleanCache()
	{
		// Passing true also removes the cached files on disk.
		if( mWebView != null ) mWebView.clearCache(true);
	}

	/**
	 * Returns true only when there was a forward page to go to.
	 */
	public boolean openNextPage()
	{
		boolean ret = false;
		if( mWebView != null )
		{
			if( mWebView.canGoForward() )
			{
				mWebView.goForward();
				ret = true;
			}
			else
			{
				Log.i(TAG, "goForward false");
			}
		}
		return ret;
	}

	/**
	 * Returns true only when there was a previous page to go back to.
	 */
	public boolean openPrevPage()
	{
		boolean ret = false;
		if( mWebView != null )
		{
			if( mWebView.canGoBack() )
			{
				mWebView.goBack();
				ret = true;
			}
			else
			{
				Log.i(TAG, "canGoBack false");
			}
		}
		return ret;
	}

	public void setBackgroundColor(final int alpha, final int r, final int g, final int b)
	{
        if( mWebView != null )
        {
			// Only the all-zero case takes the transparent path; other colors with zero alpha go
			// through Color.argb.
			if( alpha == 0 && r == 0 && g == 0 && b == 0 )
			{
				setBackgroundTransparent();
			}
			else
			{
				mWebView.setBackgroundColor(Color.argb(alpha, r, g, b));
			}
        }
	}

	private void setBackgroundTransparent()
	{
		mWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// The hardware layer goes together with the transparent background for this view.
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	/**
	 * このWebViewのクライアント処理
	 */
	private WebViewClient mWebViewClient = new WebViewClient()
	{
		/**
		 * Webview実行中にURLを設定したときに呼び出される
		 * @param view Webview自体
		 * @param url 実行中のURL
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// 独自スキーム(neptune://)の処理
			if (url.startsWith("neptune://"))
			{
				try
				{
					Uri uri = Uri.parse(url);

					Map<String, String> map = new HashMap<String, String>();
					for( String key : uri.getQueryParameterNames() )
					{
						map.put(key, uri.getQueryParameter(key));
					}
					// unityにレシーバーを送る
					UnityPlayer.UnitySendMessage("_webViewReceiver", "receiver", JSON.encode(map));
				}
				catch(JSONParseException e)
				{
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// Returning true cancels this navigation even when building the message failed.
				mWebView.stopLoading();
				return true;

			//外部ブラウザに飛ばす(extbrowseropen)
			}else if(url.startsWith(EXTERNAL_BROWSER_HOOK_KEY)){

				String targetUrl=url.replace(EXTERNAL_BROWSER_HOOK_KEY,"");
				mWebView.stopLoading();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
				// With no app able to handle the URL, nothing opens, but the navigation is still
				// cancelled.
				if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
					mActivity.startActivity(intent);
				}
				return true;

			}else{
				// NPWebViewに登録されたURLで始まる場合は外部ブラウザで開く
				for(String u: NPWebView.getExternalBrowserUrlList()){
					if(url.startsWith(u)){
						mWebView.stopLoading();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// As for extbrowseropen, nothing opens when no app can handle the intent.
						try {
							mActivity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						return true;
					}
				}
			}

			// 受け取るレシーバーを渡しておく
			// All other URLs load in place. Unity first receives {"OpenWebView": url}.
			try{
				JSONObject obj = new JSONObject();
				obj.put("OpenWebView", url);
				UnityPlayer.UnitySendMessage("_webViewReceiver", "receiver", obj.toString());
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			// False lets the web view load the URL itself.
			return false;
		}

		/**
		 * ページ読み込み開始時に呼び出される
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
            // After an error, the first of onPageStarted or onPageFinished to run clears the flag
            // and skips its Unity message.
            if (mHasError) {
                // エラー発生時はフラグを戻すのみ
                mHasError = false;
            }else{
                // unityにURLを返す
                UnityPlayer.UnitySendMessage("_webViewReceiver", "onPageStarted", url);
            }
		};

		/**
		 * Webview読み込み完了時に呼び出される
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			//エラー発生時は飛ばす
			if (mHasError){
				mHasError = false;
			}else{
				// Reached only when no error is pending, so a successful page marks both flags.
				mIsLoadSuccess = "success";
				mIsLoadFinished = true;
	            if( !url.startsWith("neptune://") ){
					// unityにURLを返す
					UnityPlayer.UnitySendMessage("_webViewReceiver", "OnPageFinished", url);
				}
			}
		};

		// Shared by the callbacks of this client instance, so it is the same flag for every load
		// of the one web view.
		private boolean mHasError = false;

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Marking the load finished lets polling stop, with "error" as its result.
			mIsLoadSuccess = "error";
			mHasError = true;
			mIsLoadFinished = true;
            if( !failingUrl.startsWith("neptune://") )
			{
				// 受け取るレシーバーを渡しておく
				JSONObject obj = new JSONObject();
				try {
					obj.put("Tag", "Error");
					obj.put("Code", String.valueOf(errorCode));
					obj.put("Description", description);
					UnityPlayer.UnitySendMessage("_webViewReceiver", "receiver", obj.toString());
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
            }
		}
	};

}
