/*
 * Robolectric tests of the device plug-ins: version, network state, memory and storage figures,
 * locale codes, the popup dialog, the progress indicator, airplane mode and zip downloads. Android
 * state is set through Robolectric shadows and system settings before the static plug-in methods
 * are called, and what reaches Unity is read back from the log through TestSupport. Tests that
 * involve a background thread or a broadcast idle the main looper before checking.
 */
package jp.torrevia.neptune.plugin.etc;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.torrevia.ElementalStory.BuildConfig;
import jp.torrevia.neptune.MainActivity;
import jp.torrevia.neptune.NpGetMemory;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void versionIsTheManifestsAndBuildConfigs() {
        MainActivity activity = start();
        assertEquals(BuildConfig.VERSION_NAME, NPDevice.getVersion(activity));
        assertEquals(BuildConfig.VERSION_CODE, NPDevice.getVersionCode(activity));
    }

    /**
     * Builds a network entry whose detailed state and state are both CONNECTED or both
     * DISCONNECTED, marked available, with subtype 0.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void connectStatusPrefersWifi() {
        MainActivity activity = start();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        // Neither network connected gives 0, and mobile alone gives 1.
        assertEquals(0, NPDevice.getConnectStatus(activity));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(1, NPDevice.getConnectStatus(activity));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        // A connected wifi wins and gives 2, even though mobile is connected too.
        assertEquals(2, NPDevice.getConnectStatus(activity));
    }

    @Test
    public void storageAndMemoryFigures() {
        // The free space text is a whole number followed by ".0".
        assertTrue(NPDevice.getFreeStorageSpace().matches("\\d+\\.0"));
        // The max heap figure is the runtime's maxMemory divided by 1024.
        assertEquals(Runtime.getRuntime().maxMemory() / 1024, NpGetMemory.getDalvikHeepMaxMemory());
        long total = NpGetMemory.getHeepTotalMemory();
        long used = NpGetMemory.getHeepUsedMemory();
        long free = NpGetMemory.getHeepFreeMemory();
        // The three figures come from separate reads while the heap can change, so used only needs
        // to be within 8 * 1024 of total minus free.
        assertTrue(Math.abs(used - (total - free)) < 8 * 1024);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void localeCodes() {
        // The ja-rJP qualifier gives Japanese with region JP, so the currency is JPY.
        MainActivity activity = start();
        assertEquals("JPY", NPDevice.getCurrencyCode(activity));
        assertEquals("JP", NPDevice.getCountryCode());
        assertEquals("ja", NPDevice.getLanguageCode());

        RuntimeEnvironment.setQualifiers("ja");
        // With the language ja and no region, the currency code is expected to be "".
        assertEquals("", NPDevice.getCurrencyCode(start()));
    }

    @Test
    public void popupRecordsTheButton() {
        MainActivity activity = start();
        NPDevice.popup(activity, "Title", "Message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button records 2 and leaves the activity open, while the positive button
        // records 1 and finishes it.
        assertEquals(2, NPDevice.getIsCancelKey());
        assertFalse(activity.isFinishing());

        NPDevice.popup(activity, "Title", "Message");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NPDevice.getIsCancelKey());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void indicatorIsAddedAndRemoved() {
        MainActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        NPIndicator.AddIndicator(activity, 0f);
        assertNotNull(find(content, ProgressBar.class));
        NPIndicator.RemoveIndicator(activity);
        assertNull(find(content, ProgressBar.class));
        // Removing the indicator restores the content view's original child count.
        assertEquals(children, content.getChildCount());

        NPIndicator.AddIndicator(activity, 0f);
        // A second add before a remove must not leave an extra ProgressBar, and one remove clears
        // both.
        NPIndicator.AddIndicator(activity, 0f);
        NPIndicator.RemoveIndicator(activity);
        assertNull(find(content, ProgressBar.class));
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void airplaneModeIsReportedOrRemembered() {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        NpAirPlaneMode airplane = NpAirPlaneMode.getInstance();
        // AIRPLANE_MODE_ON is written straight into system settings and read back by
        // getAirPlaneMode.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertTrue(airplane.getAirPlaneMode());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        assertFalse(airplane.getAirPlaneMode());

        airplane.setAirPlaneModeRecieverEnable(true);
        try {
            // The broadcast action and its "state" extra match what Android sends when airplane
            // mode changes.
            Intent change = new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", true);
            activity.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            // While the activity is in the foreground, the change goes straight to Unity.
            assertEquals("[NpAirPlaneModeSingleton.OnAirPlaneModeChanged(true)]", unity().toString());

            controller.pause();
            activity.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            // After pause the change is only remembered: the switching flag reads true once, then
            // false, and no second Unity message is sent.
            assertTrue(airplane.getAirPlanModeSwitching());
            assertFalse(airplane.getAirPlanModeSwitching());
            assertEquals(1, unity().size());
        } finally {
            // The receiver is switched off in finally so that a failed assertion does not leave it
            // enabled for later tests.
            airplane.setAirPlaneModeRecieverEnable(false);
        }
    }

    @Test
    public void zipDownloadsAreSavedAndReported() throws Exception {
        MainActivity activity = start();
        HttpServer server = server();
        server.createContext("/zip", exchange -> {
            // The server echoes the request path as the body and answers 404 for a path ending in
            // missing.
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        try {
            // Four URLs, with /zip/a given twice and one that gets a 404, so four Unity messages
            // are awaited.
            ThreadController.asyncDownload("{\"urlArray\":[\"" + url(server, "/zip/a") + "\",\"" + url(server, "/zip/b")
                    + "\",\"" + url(server, "/zip/missing") + "\",\"" + url(server, "/zip/a") + "\"]}", activity);
            await(() -> unity().size() == 4);
            List<String> saved = new ArrayList<>();
            // Only two .zip files exist afterwards, one per distinct URL that succeeded; the
            // repeated /zip/a does not add a third.
            for (File file : activity.getExternalFilesDir(null).listFiles()) {
                assertTrue(file.getName().endsWith(".zip"));
                saved.add(new String(Files.readAllBytes(file.toPath())));
            }
            // Downloads finish in any order, so file contents and messages are sorted before
            // comparing.
            Collections.sort(saved);
            assertEquals(List.of("/zip/a", "/zip/b"), saved);
            List<String> messages = unity();
            Collections.sort(messages);
            // The 404 yields one error message, and each of the three successful downloads,
            // including the repeat, yields hogehoge.
            assertEquals("[NpThreadReciever._reciever(error), NpThreadReciever._reciever(hogehoge), "
                    + "NpThreadReciever._reciever(hogehoge), NpThreadReciever._reciever(hogehoge)]", messages.toString());
        } finally {
            server.stop(0);
        }
    }
}
