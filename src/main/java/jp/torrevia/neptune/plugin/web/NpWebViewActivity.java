/*
 * Shows a page in a WebView that fills a new activity, taking the start URL and the hook prefix
 * from the intent extras "requestUrl" and "hookUrl". Each navigation passes through
 * shouldOverrideUrlLoading, which either hands the hook URL's query to Unity and closes the
 * activity, or lets the WebView load the page itself.
 */
package jp.torrevia.neptune.plugin.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * 新しいアクティビティでWebViewを開く。
 * hookUrlで始まるURLへ遷移するとUnityにそのURLのクエリパラメータをJSONで送り、アクティビティを閉じる。
 * 空のhookUrlはhookUrlなしとして扱う。
 */
public class NpWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String requestUrl = getIntent().getStringExtra("requestUrl");
		final String hookUrl = getIntent().getStringExtra("hookUrl");

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The isEmpty test is needed because startsWith("") is true for every URL, which
				// would end the activity on the first link.
				if (!TextUtils.isEmpty(hookUrl) && url.startsWith(hookUrl)) {
					Uri uri = Uri.parse(url);
					Map<String, String> map = new HashMap<String, String>();
					// For a repeated key getQueryParameter returns the first value, so ?a=1&a=2
					// yields {"a":"1"}.
					for (String key : uri.getQueryParameterNames()) {
						map.put(key, uri.getQueryParameter(key));
					}
					// unityにレシーバーを送る
					UnityPlayer.UnitySendMessage("_webViewReceiver", "receiver", JSON.encode(map));
					finish();
					// Returning true stops the WebView from loading the hook URL itself.
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(requestUrl);
	}
}
