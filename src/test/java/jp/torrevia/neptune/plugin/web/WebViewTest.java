/*
 * Tests the static NPWebView controller and NpWebViewActivity. It checks layout and request
 * headers when a page loads, cache clearing that is handed to the UI thread, how URLs are routed
 * between Unity, the external browser and the WebView, and how page-finished and error state is
 * recorded. It also checks how the auth hook activity reports its query and finishes. Controller
 * state is static, so setUp destroys any earlier WebView before starting a new activity, and
 * tearDown clears the external-browser URL.
 */
package jp.torrevia.neptune.plugin.web;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import jp.torrevia.neptune.MainActivity;
import jp.torrevia.neptune.plugin.texture.NpTexture;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // Destroys any WebView left by the previous test, because the controller is static.
        NPWebView.mWebViewController.destroy();
        activity = start();
        // The guid and OS type given here reappear in the request headers as "x-guid" and
        // "x-ostype".
        NPWebView.init("guid1", 2, activity);
        // Position and size are given as x, y, width and height, and loadUrl turns them into the
        // container's margins and size.
        NPWebView.setPosition(10, 20, 300, 400, activity);
    }

    @After
    public void tearDown() {
        // The external-browser URL is static and would otherwise change how later tests route
        // navigation.
        NPWebView.clearExternalBrowserUrl();
    }

    private static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    @Test
    public void loadShowsTheWebViewWithHeadersAndUnloadRemovesIt() {
        NPWebView.loadUrl("http://site.test/page", "Bearer t", "a=1", activity);
        WebView webView = webView(activity);
        // The layout parameters belong to the WebView's parent container, not to the WebView
        // itself.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) webView.getParent()).getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(400, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("http://site.test/page/?a=1", shadowOf(webView).getLastLoadedUrl());
        // The headers combine the app version, the guid and OS type from init, the device country
        // and the Authorization value passed to loadUrl.
        assertEquals(Map.of("X-AppVer", "11.9.0", "x-guid", "guid1", "x-ostype", "2", "country_code", "US",
                "Authorization", "Bearer t"), shadowOf(webView).getLastAdditionalHttpHeaders());

        NPWebView.unLoadUrl(activity);
        assertNull(webView(activity));
    }

    @Test
    public void cacheIsClearedOnTheUiThread() throws Exception {
        NPWebView.loadUrl("http://site.test/page", "", "", activity);
        // cleanCache is called off the main thread. join only ensures that it has returned; the
        // clear itself is posted to the UI thread and happens only when the main looper idles.
        Thread caller = new Thread(NPWebView::cleanCache);
        caller.start();
        caller.join();
        assertFalse(shadowOf(webView(activity)).wasClearCacheCalled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView(activity)).wasClearCacheCalled());
    }

    @Test
    public void navigationGoesToUnityOrTheBrowser() {
        NPWebView.loadUrl("http://site.test/page", "", "", activity);
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "neptune://x?a=1"));
        assertEquals("[_webViewReceiver.receiver({\"a\":\"1\"})]", unity().toString());

        // URLs that start with the external-browser prefix open through an ACTION_VIEW intent.
        NPWebView.setExternalBrowserUrl("https://ext.test/");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://ext.test/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://ext.test/page"), browser.getData());

        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = new ActivityInfo();
        resolved.activityInfo.packageName = "com.browser";
        resolved.activityInfo.name = "com.browser.Main";
        // A browser activity is registered for the target URL before the extbrowseropen: case
        // runs.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.test/")), resolved);
        // With the extbrowseropen: scheme, the rest of the string is opened in the browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, "extbrowseropen:https://other.test/"));
        assertEquals(Uri.parse("https://other.test/"), shadowOf(activity).getNextStartedActivity().getData());

        // Other URLs return false so the WebView loads them itself. Unity is told with an
        // OpenWebView entry whose slashes are escaped as "\/".
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://site.test/next"));
        assertTrue(unity().contains("_webViewReceiver.receiver({\"OpenWebView\":\"https:\\/\\/site.test\\/next\"})"));
    }

    @Test
    public void pageFinishedAndErrorAreReported() {
        NPWebView.loadUrl("http://site.test/page", "", "", activity);
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(NPWebView.getIsLoadFinished());

        client.onPageFinished(webView, "http://site.test/page");
        assertTrue(NPWebView.getIsLoadFinished());
        assertEquals("success", NPWebView.getIsLoadSuccess());
        assertEquals("[_webViewReceiver.OnPageFinished(http://site.test/page)]", unity().toString());

        // An error sets the load state to "error" and sends Unity a JSON message tagged "Error".
        client.onReceivedError(webView, -2, "host lookup", "http://site.test/gone");
        assertEquals("error", NPWebView.getIsLoadSuccess());
        assertTrue(unity().get(1).startsWith("_webViewReceiver.receiver({"));
        assertTrue(unity().get(1).contains("\"Tag\":\"Error\""));
    }

    @Test
    public void webViewActivityReportsTheHookQueryAndFinishes() {
        NpWebViewActivity webActivity = webViewActivity("neptuneauth://done");
        WebView webView = webView(webActivity);
        assertEquals("http://site.test/login", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A URL that does not match the hook is left to the WebView, and the activity stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://site.test/step"));
        assertFalse(webActivity.isFinishing());
        // A matching URL has its query parameters sent to Unity as one JSON object, and then the
        // activity finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView, "neptuneauth://done?code=abc123&state=xy7"));
        assertEquals(1, unity().size());
        assertTrue(unity().get(0).startsWith("_webViewReceiver.receiver("));
        assertEquals(Map.of("code", "abc123", "state", "xy7"),
                json(unity().get(0).substring("_webViewReceiver.receiver(".length(), unity().get(0).length() - 1)));
        assertTrue(webActivity.isFinishing());

        // With an empty hook URL, nothing is intercepted and the activity never finishes by
        // itself.
        NpWebViewActivity noHook = webViewActivity("");
        WebView noHookView = webView(noHook);
        assertFalse(shadowOf(noHookView).getWebViewClient().shouldOverrideUrlLoading(noHookView, "http://site.test/step"));
        assertFalse(noHook.isFinishing());
    }

    private NpWebViewActivity webViewActivity(String hookUrl) {
        NPWebView.openWebViewActivity("http://site.test/login", hookUrl, activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The activity is built from the intent openWebViewActivity started, so it receives the
        // login URL and the hook.
        return Robolectric.buildActivity(NpWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void textureOfAMissingDrawableIsZero() {
        // A drawable name that does not exist returns 0.
        assertEquals(0, NpTexture.CreateTexture("no_such_drawable", activity));
    }
}
