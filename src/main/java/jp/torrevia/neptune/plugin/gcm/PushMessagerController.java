/*
 * Registers the device for remote push, reports the result to a server, and schedules, cancels and
 * lists local notifications. signUpPushNotification checks Google Play Services, reuses a stored
 * token or fetches one from Firebase on an AsyncTask, and builds the parameter string that
 * postServerRequest later posts through PushServerPostTask. The results come back only through
 * flags read by the getters, so init must run first, then signUpPushNotification, then
 * postServerRequest once getIsOauthFinished is true. Local alarms go to AlarmManager, and their
 * request codes are kept as keys in the "pushmanager" preferences so they can be listed and
 * cancelled later.
 */
package jp.torrevia.neptune.plugin.gcm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.torrevia.neptune.constants.NeptuneConstants;
import jp.torrevia.neptune.plugin.etc.NPDevice;
import jp.torrevia.neptune.task.NPTaskBase;
import jp.torrevia.neptune.task.PushServerPostTask;
import jp.torrevia.neptune.task.response.NPHttpResponse;
import jp.torrevia.neptune.utils.NpLog;
import jp.torrevia.neptune.utils.StringUtils;

public class PushMessagerController {

	private static String TAG = "PushMessagerController";
	public static final int NOTIFICATION_ID = 1;

    /**
     * Keys in the preference file named after the context's class simple name; the stored version
     * ties the token to the versionCode it was saved under.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Endpoint handed to PushServerPostTask by postServerRequest.
     */
    private String mServerUrl;

    /**
     * Token loaded from preferences by signUpPushNotification, or fetched from Firebase in the
     * background task when that load returns "".
     */
    private String mRegid;

    /**
     * Used as the JSON key inside the activityList parameter.
     */
    private String mActivityId;
    /**
     * Appended verbatim after the JSON, so it must already be in request form.
     */
    private String mVerCheckParam;
    /**
     * Needed by signUpPushNotification and postServerRequest; either throws NullPointerException
     * if init has not run.
     */
    private Activity mActivity;

    // Written by the registration task and polled from other threads.
    private volatile boolean mOauthFlg = false;
    private volatile String mOauthParam = "";
    private String mSenderId;

    /**
     * Meaningful only once mIsFinishSendServer is true; before that false cannot be told apart
     * from a failure.
     */
    private boolean mSendServerStatus = false;
    private boolean mIsFinishSendServer = false;

    /**
     * Set when Play Services is unavailable or the background task throws; reset by init and
     * signUpPushNotification.
     */
    private volatile boolean mIsError = false;


    /**
     * エラーが出たかどうか
     * @return
     */
    public boolean isError() {
        return mIsError;
    }


//----------------------------------------------------------------------------------------------------------
// Inits
// 各種設定
//----------------------------------------------------------------------------------------------------------

    /**
     * 各種設定
     * @param serverUrl
     * @param senderId
     * @param activityId
     * @param context
     */
    public void init(String serverUrl, String senderId, String activityId, String verCheckParam, Activity context) {
        mActivity = context;
        mServerUrl = serverUrl;
        mSenderId = senderId;
        mActivityId = activityId;
        mVerCheckParam = verCheckParam;
        mIsError = false;
        // The edit has no changes, so applying it writes nothing; the same "pushmanager" file
        // later holds local alarm request codes.
        SharedPreferences inf = NpPushUtil.getSharedPreferences(context, "pushmanager");
        inf.edit().apply();
    }

//----------------------------------------------------------------------------------------------------------
// PushNotification
// 登録処理
//----------------------------------------------------------------------------------------------------------

    /**
     * プッシュ登録処理開始
     */
    public void signUpPushNotification() {
        // Cleared so that pollers do not see the result of an earlier registration or post.
        mOauthFlg = false;
        mIsError = false;
        mSendServerStatus = false;
        mIsFinishSendServer = false;
        // On failure no task runs and mOauthFlg stays false, so a caller waiting on
        // getIsOauthFinished must also check isError or it waits forever.
        if (checkPlayServices()) {
            // Returns "" when nothing is stored or the app version changed, which makes the task
            // fetch a new token.
            mRegid = getRegistrationId(mActivity.getApplicationContext());
            registerInBackground();
        } else {
            mIsError = true;
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * ローカルプッシュの登録
     * @param type
     * @param titleTxt
     * @param timer
     * @param activity
     */
    public void sendLocalMessage(int type, String titleTxt, int timer, Activity activity) {
        NpLog.i(TAG, "sendLocalMessage");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // timer is in seconds; the long multiplier keeps large values from overflowing int, e.g.
        // timer 3600 gives now plus 3,600,000 ms.
        long targetTime = System.currentTimeMillis() + timer * 1000L;
        format.format(targetTime);

        // No request code is written to "pushmanager" here, so getRegisterNotification does not
        // list this alarm and cancelNotification(int) has no key for it.
        PendingIntent pending = PendingIntentManager.getInstance().getPendingIntent(-1, 0, titleTxt, activity);
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(activity.ALARM_SERVICE);

        long interval = 0;
        // type selects the repeat: 0 once, 1 to 5 the intervals below. Any other value leaves the
        // interval at 0.
        if (type == NeptuneConstants.LOCAL_NOTIFICATION_INTERVAL_NONE) {             // 一回のみ
            // A one-time exact alarm at targetTime.
            alarmManager.set(AlarmManager.RTC_WAKEUP, targetTime, pending);
        } else {
            if (type == NeptuneConstants.LOCAL_NOTIFICATION_INTERVAL_HALF_HOUR) {        // 30分毎
                interval = 30 * 60 * 1000;
            } else if (type == NeptuneConstants.LOCAL_NOTIFICATION_INTERVAL_HOUR) { // 一時間毎
                interval = 60 * 60 * 1000;
            } else if (type == NeptuneConstants.LOCAL_NOTIFICATION_INTERVAL_HALF_DAY) { // 12時間ごとに
                interval = 12 * 60 * 60 * 1000;
            } else if (type == NeptuneConstants.LOCAL_NOTIFICATION_INTERVAL_DAY) { // 一日毎
                interval = 24 * 60 * 60 * 1000;
            } else if (type == NeptuneConstants.LOCAL_NOTIFICATION_INTERVAL_WEEK) { // 一週間毎
                // Computed in int arithmetic; the largest value, 604,800,000 ms, stays below
                // Integer.MAX_VALUE.
                interval = 7 * 24 * 60 * 60 * 1000;
            }
            // The first trigger is at targetTime; the system may shift later repeats to batch
            // alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, targetTime, interval, pending);

        }
    }

    /**
     * ローカルプッシュの登録
     * @param requestCode
     * @param pushReqId
     * @param type
     * @param titleTxt
     * @param timer
     * @param activity
     */
    public void sendLocalMessageRequestCode(int requestCode, int pushReqId, int type, String titleTxt, int timer, Activity activity) {

        long targetTime = System.currentTimeMillis() + timer * 1000L;

        PendingIntent pending = PendingIntentManager.getInstance().getPendingIntent(requestCode, pushReqId, titleTxt, activity);
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(activity.ALARM_SERVICE);
        // A single alarm at targetTime, whatever value type has.
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetTime, pending);
        SharedPreferences inf = NpPushUtil.getSharedPreferences(activity, "pushmanager");

        SharedPreferences.Editor editor = inf.edit();
        // The key is what getRegisterNotification and cancelAllNotification read, and
        // cancelAllNotification parses it with Integer.parseInt. Reusing a request code overwrites
        // the same key.
        editor.putInt(String.valueOf(requestCode), requestCode);
        editor.apply();
    }

    /**
     * OAuth用パラメータの準備が終わったかどうか
     * @return
     */
    public boolean getIsOauthFinished() {
        return mOauthFlg;
    }

    /**
     * Each callback sets both flags: success gives status true, error gives false, and either way
     * the finished flag becomes true.
     */
    private NPTaskBase.NPResponseInterface mNPResponseInterface = new NPTaskBase.NPResponseInterface() {
        @Override
        public void successResponse(NPHttpResponse response) {
            // サーバーへ送信成功
            Log.i(TAG, "successResponse");
            mSendServerStatus = true;
            mIsFinishSendServer = true;
        }
        @Override
        public void errorResponse(NPHttpResponse response) {
            // サーバーへ送信失敗
            Log.i(TAG, "errorResponse");
            mSendServerStatus = false;
            mIsFinishSendServer = true;
        }
    };

    /**
     * アクセストークンの取得をとってきます
     * @return
     */
    public String getOauthInfo() {
        return mOauthParam;
    }

    /***
     * アクセストークンとかAppIdの送信が終わったかどうか
     * @return
     */
    public boolean getIsFinishSendServer() {
        return mIsFinishSendServer;
    }

    /**
     * 送信成功したかどうか
     * @return
     */
    public boolean getIsSendServerSuccess() {
        return mSendServerStatus;
    }

    /**
     * 登録用のポストリクエスト
     * @param action
     */
    public void postServerRequest(String action) {

        // Sends whatever mOauthParam holds now: "" before the first registration, or an older
        // value if the background task has not finished. The flags are not reset here, so a second
        // call still sees the previous call's result until its own callback arrives.
        PushServerPostTask task = new PushServerPostTask(mServerUrl, mOauthParam, action, NPDevice.getVersion(mActivity.getApplicationContext()), mNPResponseInterface);
        task.execute();
    }


//----------------------------------------------------------------------------------------------------------
// Google Play Services
// 送信管理
//----------------------------------------------------------------------------------------------------------

    /**
     * 各種ミドルウェアのチェック
     * @return
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

        // Only SUCCESS returns true; both failure branches return false, after a resolution dialog
        // when the error can be resolved.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The Activity receives the dialog's result under this request code.
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        NeptuneConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                NpLog.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }


    /**
     * バックグラウンド・タスクの管理など
     */
    private void registerInBackground() {
        NpLog.i(TAG, "registerInBackground");
        // doInBackground runs on a worker thread; the returned message is not read because no
        // onPostExecute is defined.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // A token that was cached and still matches the app version skips the Firebase
                    // call.
                    if (StringUtils.isEmpty(mRegid)) {
                        // 登録がないときだけ、トークンを取りにいく
                        mRegid = FirebaseInstanceId.getInstance().getToken();
                    }
                    msg = "Device registered, registration ID=" + mRegid;

                    // E.g. activity "a1", release "13", token "T" and check "&v=1" give
                    // activityList={"a1":{"osType":2,"osVersion":"13","deviceToken":"T"}}&v=1.
                    String param = "activityList={\"" + mActivityId + "\":{" + "\"osType\":2,\"osVersion\":\"" + android.os.Build.VERSION.RELEASE + "\",\"deviceToken\":\"" + mRegid + "\"}}" + mVerCheckParam;
                    // Replaces every '+' in the whole string, including the appended
                    // mVerCheckParam, with a space.
                    param = param.replaceAll("\\+", " ");

                    // OAuthを設定する。
                    mOauthParam = param;

                    // 端末に保存します
                    storeRegistrationId(mActivity.getApplicationContext(), mRegid);

                } catch (Exception e) {
                    mIsError = true;
                } finally {
                    // Runs on failure too, so a true flag together with isError() true means the
                    // registration failed.
                    mOauthFlg = true;
                }
                return msg;
            }
        }.execute(null, null, null);
    }

//----------------------------------------------------------------------------------------------------------
// Register Util
// 端末内での保存処理
//----------------------------------------------------------------------------------------------------------

    /**
     * 登録ID
     * @param context
     * @return
     */
    private String getRegistrationId(Context context) {

        // The file name comes from the context's class, so getRegistrationId and
        // storeRegistrationId agree only when given the same kind of context; both calls here pass
        // the application context.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            NpLog.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            NpLog.i(TAG, "App version changed.");
            return "";
        }
        NpLog.i(TAG, "getRegistrationId:registrationId = " + registrationId);
        return registrationId;
    }

    /**
     * Gets the current app version.
     *
     * @return Current app version.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The versionCode is the number compared in getRegistrationId; any change to it
            // discards the cached token.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * 登録情報をためます
     *
     * @param context
     * @param regId
     */
    public static void storeRegistrationId(Context context, String regId) {

        SharedPreferences prefs = context.getSharedPreferences(
                context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which is acceptable because the caller here is the
        // background task.
        editor.commit();

    }

    /**
     * 通知を解除
     * @param activity
     */
    public void cancelAllNotification(Activity activity) {

        AlarmManager am = null;
        PendingIntent pending = null;

        try {

            am = (AlarmManager) activity.getSystemService(activity.ALARM_SERVICE);

            PendingIntentManager pendingManager = PendingIntentManager.getInstance();

            // Cancels the alarms held by PendingIntentManager before handling the stored request
            // codes.
            for (PendingIntent target : pendingManager.getAllPendingIntent()) {
                am.cancel(target);
            }


            SharedPreferences regist = NpPushUtil.getSharedPreferences(activity, "pushmanager");
            SharedPreferences.Editor editor = regist.edit();
            Map<String, ?> stockdatas = regist.getAll();
            Set<String> keys = stockdatas.keySet();

            Iterator<String> itr = keys.iterator();
            String key;

            while (itr.hasNext()) {

                am = (AlarmManager) activity.getSystemService(activity.ALARM_SERVICE);

                key = itr.next();

                // Rebuilds a broadcast intent with the receiver and action used by
                // cancelNotification, so the request code is the only part that varies.
                Intent intent = new Intent(activity, LocalPushReceiver.class);
                intent.setAction("jp.torrevia.neptune.intent.action.LOCALPUSH");
                // Android 12 and later require a mutability flag on every PendingIntent, so
                // FLAG_IMMUTABLE is passed there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // A key that is not numeric throws NumberFormatException; the outer catch then
                    // ends the loop and leaves the remaining keys in place.
                    pending = PendingIntent.getBroadcast(activity, Integer.parseInt(key), intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pending = PendingIntent.getBroadcast(activity, Integer.parseInt(key), intent, 0);
                }

                am.cancel(pending);
                // Cancelling the PendingIntent as well as the alarm invalidates it, so later
                // lookups with the same request code do not return it.
                pending.cancel();

                editor.remove(key);
                // Each removal is applied inside the loop, so keys handled before an exception
                // stay removed.
                editor.apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知を解除します
     * @param requestCode
     * @param activity
     */
    public void cancelNotification(int requestCode, Activity activity){
        AlarmManager am = null;
        PendingIntent pending = null;

        try{

            am = (AlarmManager)activity.getSystemService(activity.ALARM_SERVICE);
            Intent intent = new Intent(activity, LocalPushReceiver.class);
            intent.setAction("jp.torrevia.neptune.intent.action.LOCALPUSH");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pending = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pending = PendingIntent.getBroadcast(activity, requestCode, intent, 0);
            }

            am.cancel(pending);
            pending.cancel();

            SharedPreferences regist = NpPushUtil.getSharedPreferences(activity, "pushmanager");
            SharedPreferences.Editor editor = regist.edit();
            // The key is removed even if no alarm existed for this request code.
            editor.remove(String.valueOf(requestCode));
            editor.apply();

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 通知登録を取得する。
     * @param activity  アクティビティ
     */
    public String getRegisterNotification(Activity activity) {
        String requestCodes = "";
        try {
            SharedPreferences regist = NpPushUtil.getSharedPreferences(activity, "pushmanager");
            Map<String, ?> stockdatas = regist.getAll();
            Set<String> keys = stockdatas.keySet();

            Iterator<String> itr = keys.iterator();
            String key;

            // Joins keys in the map's iteration order, not sorted: keys 3 and 7 give "3,7," and
            // then "3,7" after the trim.
            while (itr.hasNext()) {
                key = itr.next();
                requestCodes += key + ",";
            }

            // The trim runs only when a key exists; an empty file returns "".
            if (!TextUtils.isEmpty(requestCodes)) {
                requestCodes = requestCodes.substring(0, requestCodes.length() - 1);
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return requestCodes;
    }
}
