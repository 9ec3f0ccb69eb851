/*
 * Checks the push plugin end to end under Robolectric: sign-up and registration posts, incoming
 * remote messages, and scheduled local notifications. Registration goes to a local HttpServer
 * whose /push handler records each request and answers with the status and body held in replyCode
 * and reply. Incoming messages are passed to NpFcmListenerService, and the outcome depends on the
 * activity's state: resumed messages go to Unity, paused ones become notifications, and a paused
 * activity with the screen off opens PushDialogActivity. NPPushMessager keeps its flags in static
 * state, so signUp() must run before post() and before each later post.
 */
package jp.torrevia.neptune.plugin.gcm;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.torrevia.neptune.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HttpServer server;
    /**
     * The /push handler appends one entry per request: the Authorization header, the X-AppVer
     * header and the UTF-8 body, joined by single spaces, so a whole request can be checked with
     * one string comparison.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * The status and body the /push handler replies with. Tests change these before post() to
     * reach the success and failure paths.
     */
    private int replyCode = 200;
    private String reply = "";

    @Before
    public void setUp() throws Exception {
        controller = start(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
        // A new server for each test. tearDown stops it with no delay, so handlers and recorded
        // requests never carry over between tests.
        server = server();
        server.createContext("/push", exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + exchange.getRequestHeaders().getFirst("X-AppVer") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // HttpServer treats a length of -1 as no response body, so an empty reply sends
            // headers only. Otherwise the exact byte count is declared before the body is written.
            exchange.sendResponseHeaders(replyCode, body.length == 0 ? -1 : body.length);
            // Closing the response stream completes the exchange, which lets the plugin's request
            // return.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sets up NPPushMessager with the /push URL, "a1" as the activity list key and "&v=1" as the
     * suffix, then waits for the sign-up flag. It returns the built registration body, which the
     * tests compare with body() and which later becomes the body of post().
     */
    private String signUp() {
        NPPushMessager.init(url(server, "/push"), "sender", "a1", "&v=1", activity);
        NPPushMessager.signUpPushNotification(activity);
        await(NPPushMessager::getIsOauthFinished);
        assertFalse(NPPushMessager.isError());
        return NPPushMessager.getOauthInfo();
    }

    /**
     * The registration body the tests expect. The init suffix is appended unchanged, so a token
     * "t" gives activityList={"a1":{"osType":2,"osVersion":"<release>","deviceToken":"t"}}&v=1.
     */
    private static String body(String token) {
        return "activityList={\"a1\":{\"osType\":2,\"osVersion\":\"" + Build.VERSION.RELEASE
                + "\",\"deviceToken\":\"" + token + "\"}}&v=1";
    }

    @Test
    public void signUpBuildsTheRegistrationBody() {
        assertEquals(body(FirebaseInstanceId.getInstance().getToken()), signUp());
    }

    @Test
    public void signUpAgainIsUnfinishedUntilItsOwnRegistration() {
        signUp();
        // The AsyncTask blocks on hold, so a background task is still running when the flag is
        // read.
        CountDownLatch hold = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        NPPushMessager.signUpPushNotification(activity);
        // The flag is read before hold is released. A true value here would mean the flag still
        // holds the finished state from the first signUp.
        boolean finishedBeforeItsRegistration = NPPushMessager.getIsOauthFinished();
        // The latch is released before the assertion, so a failing check cannot leave the blocked
        // task waiting forever.
        hold.countDown();
        assertFalse(finishedBeforeItsRegistration);
        // Waits for the second sign-up to finish so that no registration is still in progress when
        // the test ends.
        await(NPPushMessager::getIsOauthFinished);
    }

    @Test
    public void refreshedTokenIsStoredAndUsedByTheNextSignUp() {
        // onTokenRefresh stores the token in preferences named after the application class's
        // simple name, under "registration_id". The lookup below uses the same file name and key,
        // with "" as the default when nothing was written.
        Robolectric.setupService(NpFcmIDListenerService.class).onTokenRefresh();
        Context app = activity.getApplicationContext();
        String stored = app.getSharedPreferences(app.getClass().getSimpleName(), Context.MODE_PRIVATE)
                .getString("registration_id", "");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored);
        assertEquals(body(stored), signUp());
    }

    private void post() {
        // The header value is passed through unchanged as the Authorization header. The method
        // waits on the send-finished flag, not the sign-up flag.
        NPPushMessager.postServerRequest("Basic abc", activity);
        await(NPPushMessager::getIsFinishSendServer);
    }

    @Test
    public void registrationPostSucceedsOnStatusOneOrBlankBody() {
        String body = signUp();
        reply = "{\"venus_status\":1}";
        post();
        assertTrue(NPPushMessager.getIsSendServerSuccess());
        // The recorded entry shows that the plugin sends 11.9.0 as X-AppVer and that the posted
        // body is exactly the string signUp returned.
        assertEquals("Basic abc 11.9.0 " + body, requests.get(0));

        // A blank response body also counts as success. The second post follows a new sign-up, in
        // the same order as the first post.
        reply = "";
        NPPushMessager.signUpPushNotification(activity);
        post();
        assertTrue(NPPushMessager.getIsSendServerSuccess());
    }

    @Test
    public void registrationPostFailsOnStatusTwoOrHttpError() {
        signUp();
        // An HTTP 200 reply still fails when venus_status is 2.
        reply = "{\"venus_status\":2,\"message\":\"no\"}";
        post();
        assertFalse(NPPushMessager.getIsSendServerSuccess());

        NPPushMessager.signUpPushNotification(activity);
        // This body succeeded earlier but fails under status 500, so the HTTP status is checked as
        // well as the body.
        replyCode = 500;
        reply = "{\"venus_status\":1}";
        post();
        assertFalse(NPPushMessager.getIsSendServerSuccess());
    }

    private static void receive(Map<String, String> data) {
        // Each call sets up a new service instance and delivers the map as the message's data.
        Robolectric.setupService(NpFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void richPushInForegroundGoesToUnity() {
        // The activity is still resumed from start(), so the message is sent to Unity instead of
        // being posted as a notification.
        activity.setOnMessageObjName("PushObj");
        receive(new HashMap<>(Map.of("key2", "hello", "p1", "a", "p2", "b")));
        assertTrue(NpPushData.getInstance().isPushAction());
        // In the parameter JSON, "key2" is renamed to "message" and the other keys are copied
        // unchanged.
        assertEquals(Map.of("message", "hello", "p1", "a", "p2", "b"), json(NpPushData.getInstance().getParamJson()));
        assertEquals("[PushObj.OnMessage()]", unity().toString());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void pushInBackgroundPostsANotification() {
        // Pausing takes the activity out of the foreground, which sends the message down the
        // notification path.
        controller.pause();
        receive(new HashMap<>(Map.of("key2", "hello", "p1", "a")));
        // A message without "reqId" is posted with notification id 100.
        Notification notification = shadowOf(notifications()).getNotification(100);
        assertEquals("Neptune", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));

        // When "reqId" is "7" the notification id is 7, so the first notification under id 100 is
        // not replaced and still carries its own "key2" in its content intent.
        receive(new HashMap<>(Map.of("key2", "second", "reqId", "7")));
        assertEquals("second", shadowOf(notifications()).getNotification(7).extras.getString(Notification.EXTRA_TEXT));
        PendingIntent first = shadowOf(notifications()).getNotification(100).contentIntent;
        assertEquals("hello", shadowOf(first).getSavedIntent().getStringExtra("key2"));
        assertTrue(unity().isEmpty());
    }

    @Test
    public void emptyPushPostsNothing() {
        controller.pause();
        // A message with no "key2" posts no notification.
        receive(new HashMap<>());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void pushWithScreenOffShowsTheDialogThatOpensTheGame() {
        sleepDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("wake up", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeButtonOfTheSleepDialogFinishesItsActivity() {
        PushDialogActivity dialogActivity = sleepDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the dialog activity; it does not open the game.
        assertTrue(dialogActivity.isFinishing());
    }

    private PushDialogActivity sleepDialog() {
        controller.pause();
        // A non-interactive PowerManager makes the screen count as off, which turns the push into
        // a dialog activity instead of a notification.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        receive(new HashMap<>(Map.of("key2", "wake up", "p4", "1")));
        Intent dialogIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        // The dialog activity is built from the intent the plugin started, so it receives the
        // pushed text through its extras.
        return Robolectric.buildActivity(PushDialogActivity.class, dialogIntent).setup().get();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void localMessageSchedulesOneAlarm() {
        NPPushMessager.sendLocalMessage("once", 60, activity);
        // The repeating form with 1 as its first argument schedules an interval of 30 * 60 * 1000
        // = 1,800,000 ms. The one-off form has interval 0, and the intervals are compared as a set
        // so the order of the alarms does not matter.
        NPPushMessager.sendLocalMessage(1, "every half hour", 60, activity);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(new HashSet<>(Arrays.asList(0L, 30 * 60 * 1000L)),
                new HashSet<>(Arrays.asList(scheduled.get(0).interval, scheduled.get(1).interval)));
        // Neither form records a request code.
        assertEquals("", NPPushMessager.getRegisterNotification(activity));
    }

    private List<String> registered() {
        String codes = NPPushMessager.getRegisterNotification(activity);
        // The codes come back as one comma-joined string. Sorting makes the order irrelevant. An
        // empty string would split into a single "" entry, so this helper is only called when
        // codes exist.
        List<String> list = new ArrayList<>(Arrays.asList(codes.split(",")));
        list.sort(null);
        return list;
    }

    @Test
    public void firedLocalPushPostsNotificationAndForgetsItsCode() {
        // The first argument is the alarm's request code and the second is the notification id.
        // Firing the alarm with request code 3 posts notification 30.
        NPPushMessager.sendLocalMessageRequestCode(3, 30, "three", 60, activity);
        NPPushMessager.sendLocalMessageRequestCode(7, 70, "seven", 60, activity);
        assertEquals(Arrays.asList("3", "7"), registered());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == 3).findFirst().get();
        alarms().fireAlarm(alarm);
        // Waits because the notification may be posted after fireAlarm returns.
        await(() -> shadowOf(notifications()).getNotification(30) != null);
        Notification notification = shadowOf(notifications()).getNotification(30);
        assertEquals("Neptune", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("three", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList("7"), registered());
    }

    @Test
    public void cancelRemovesAlarmsAndRegistrations() {
        NPPushMessager.sendLocalMessageRequestCode(3, 30, "three", 60, activity);
        NPPushMessager.sendLocalMessageRequestCode(7, 70, "seven", 60, activity);
        // Cancelling by request code removes both that code's registration and its alarm, which
        // leaves only code 7's alarm.
        NPPushMessager.cancelNotification(activity, 3);
        assertEquals(Arrays.asList("7"), registered());
        assertEquals(1, alarms().getScheduledAlarms().size());

        NPPushMessager.sendLocalMessage("once", 60, activity);
        // cancelAllNotification also removes the one-off alarm, which never had a registered code,
        // so no alarms remain.
        NPPushMessager.cancelAllNotification(activity);
        assertEquals("", NPPushMessager.getRegisterNotification(activity));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
