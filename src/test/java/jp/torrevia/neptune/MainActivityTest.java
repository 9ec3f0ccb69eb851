package jp.torrevia.neptune;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.torrevia.neptune.plugin.gcm.NpPushUtil;
import jp.torrevia.neptune.plugin.urlscheme.NpUrlSchemeData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startHidesStatusBarAndTracksForeground() {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        SharedPreferences prefs = NpPushUtil.getSharedPreferences(activity, "appmanager");
        assertTrue(prefs.getBoolean("appForeground", false));
        controller.pause();
        assertFalse(prefs.getBoolean("appForeground", true));
    }

    @Test
    public void urlSchemeLaunchFillsDataAndOtherIntentClearsIt() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("neptuneapp://host/path?a=1&b=x%20y"));
        ActivityController<MainActivity> controller = start(view);
        NpUrlSchemeData data = NpUrlSchemeData.getInstance();
        assertTrue(data.isUrlSchemeAction());
        assertEquals("neptuneapp", data.getScheme());
        assertEquals("host", data.getHost());
        assertEquals("/path", data.getPath());
        assertEquals("{\"a\":\"1\",\"b\":\"x y\"}", data.getQueryParamJson());

        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(data.isUrlSchemeAction());
        assertEquals("", data.getQueryParamJson());
    }
}
