/*
 * Robolectric tests that start MainActivity through TestSupport and check what the start and later
 * intents leave behind: window flags, the "appForeground" preference, the shared URL-scheme and
 * push holders, and the messages sent to Unity. NpUrlSchemeData and NpPushData are process-wide
 * singletons, so each test reads them straight after the intent that should have set them.
 */
package jp.torrevia.neptune;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.torrevia.neptune.plugin.etc.NPDevice;
import jp.torrevia.neptune.plugin.gcm.NpPushData;
import jp.torrevia.neptune.plugin.gcm.NpPushUtil;
import jp.torrevia.neptune.plugin.location.NPLocation;
import jp.torrevia.neptune.plugin.urlscheme.NpUrlSchemeData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startHidesStatusBarAndTracksForeground() {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        // FLAG_FULLSCREEN is one bit among the window flags, so it is masked rather than compared.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        SharedPreferences prefs = NpPushUtil.getSharedPreferences(activity, "appmanager");
        assertTrue(prefs.getBoolean("appForeground", false));
        // The test expects pause alone to write false to the stored flag.
        controller.pause();
        assertFalse(prefs.getBoolean("appForeground", true));
    }

    @Test
    public void guidIsTheAdvertisingIdOnceLookedUp() throws Exception {
        MainActivity activity = start();
        // The advertising ID is looked up in the background, so the main looper is idled until
        // getGuid is no longer empty.
        await(() -> !activity.getGuid().isEmpty());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), activity.getGuid());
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
        // The percent-encoded space in b=x%20y arrives decoded as "x y", and json compares the
        // result as a map so key order does not matter.
        assertEquals(Map.of("a", "1", "b", "x y"), json(data.getQueryParamJson()));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("neptuneapp://h/p?a=1&b&a=2&")));
        // For the repeated a only the first value 1 is kept, the bare b maps to "", and the
        // trailing & adds no key.
        assertEquals(Map.of("a", "1", "b", ""), json(data.getQueryParamJson()));

        // A MAIN intent with no data resets the holder, clearing both the flag and the JSON.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(data.isUrlSchemeAction());
        assertEquals("", data.getQueryParamJson());
    }

    @Test
    public void pushLaunchSetsPushDataAndIntentWithoutP1LeavesIt() {
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("key2", "hello").putExtra("p1", "a").putExtra("p2", "b");
        ActivityController<MainActivity> controller = start(push);
        NpPushData data = NpPushData.getInstance();
        assertTrue(data.isPushAction());
        // The extra key2 is reported under the name "message".
        assertEquals(Map.of("message", "hello", "p1", "a", "p2", "b"), json(data.getParamJson()));

        controller.newIntent(new Intent().putExtra("key2", "other"));
        // An intent without p1 leaves the earlier push data untouched.
        assertEquals(Map.of("message", "hello", "p1", "a", "p2", "b"), json(data.getParamJson()));
        controller.newIntent(new Intent().putExtra("p1", "c"));
        // An intent with p1 replaces all three values, with "" for each missing extra.
        assertEquals(Map.of("message", "", "p1", "c", "p2", ""), json(data.getParamJson()));
    }

    @Test
    public void lowMemoryGoesToTheNamedObjectOnly() {
        MainActivity activity = start();
        activity.onLowMemory();
        // Until a callback object is named, low memory sends nothing to Unity.
        assertTrue(unity().isEmpty());
        activity.setLowMemoryCallback("obj");
        activity.onLowMemory();
        assertEquals("[obj.OnLowMemory()]", unity().toString());
    }

    @Test
    public void permissionResultReachesUnity() {
        MainActivity activity = start();
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(5, new String[] {"a", "b"}, new int[] {granted, granted});
        activity.onRequestPermissionsResult(6, new String[] {"a", "b"}, new int[] {granted, PackageManager.PERMISSION_DENIED});
        // The result is 1 only when every grant is PERMISSION_GRANTED, so the one denial in
        // request 6 gives 0.
        assertEquals("[NpPermissionManagerSingleton.OnRequestPermissionsResult(5,1), "
                + "NpPermissionManagerSingleton.OnRequestPermissionsResult(6,0)]", unity().toString());
    }

    @Test
    public void permissionChecksFollowTheGrants() {
        MainActivity activity = start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        assertTrue(NPLocation.isGPSPermission(activity));
        assertFalse(NPDevice.isAccountsPermission(activity));

        // The rationale flag stays false until the package manager shadow is told to show it for
        // fine location.
        assertFalse(NPLocation.shouldShowRequestPermissionRationale());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertTrue(NPLocation.shouldShowRequestPermissionRationale());
    }
}
