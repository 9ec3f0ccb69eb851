package jp.torrevia.neptune.plugin.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

/**
 * 新しいアクティビティでWebViewを開く。
 * hookUrlで始まるURLへ遷移するとUnityにURLを送り、アクティビティを閉じる。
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
				if (hookUrl != null && url.startsWith(hookUrl)) {
					// unityにレシーバーを送る
					UnityPlayer.UnitySendMessage("_webViewReceiver", "receiver", url);
					finish();
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(requestUrl);
	}
}
