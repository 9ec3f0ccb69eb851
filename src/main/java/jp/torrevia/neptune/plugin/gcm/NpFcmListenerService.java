/*
 * Receives Firebase data messages and either hands them to the running game or shows them as
 * notifications. If a message has a p1 key and the "appForeground" preference is true, its values
 * go into the NpPushData singleton as JSON. Unity is then sent an empty OnMessage call, so the
 * Unity side must read the payload from NpPushData. Every other message goes to sendNotification,
 * which posts a text notification under the numeric reqId, or first downloads the image when p3
 * holds an address. A non-empty p4 also starts PushDialogActivity for a text notification while
 * the screen is off.
 */
package jp.torrevia.neptune.plugin.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import jp.torrevia.neptune.MainActivity;
import jp.torrevia.neptune.utils.NpLog;

import net.arnx.jsonic.JSON;

public class NpFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = NpFcmListenerService.class.getSimpleName();
    private static final String CB_NAME_ONMESSAGE = "OnMessage";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            NpLog.d(TAG, "onMessageReceived");
            Map<String, String> data = remoteMessage.getData();

            // Messages with no data payload are dropped, including those carrying only a
            // notification payload.
            if (data.size() <= 0) {
                NpLog.w(TAG, "data is empty.");
                return;
            }

            if (data.containsKey("p1")) {
                // リッチプッシュの場合

                // アプリ起動状態判定
                SharedPreferences pref = NpPushUtil.getSharedPreferences(getApplicationContext(), "appmanager");
                // Defaults to false, so if the flag was never written, the push is shown as a
                // notification.
                boolean appForeground = pref.getBoolean("appForeground", false);
                if (appForeground) {
                    // アプリ起動中
                    NpPushData.getInstance().clear();
                    NpPushData.getInstance().setPushAction(true);

                    // The message text comes under key2; absent keys become empty strings, so the
                    // JSON always has message, p1 and p2.
                    String message = getMapString(data, "key2", "");
                    String p1 = getMapString(data, "p1", "");
                    String p2 = getMapString(data, "p2", "");

                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("message", message);
                    paramMap.put("p1", p1);
                    paramMap.put("p2", p2);
                    NpPushData.getInstance().setParamJson(JSON.encode(paramMap));

                    // A null current activity, or one that is not a MainActivity, throws here; the
                    // catch below swallows it after NpPushData has already been filled.
                    UnityPlayer.UnitySendMessage(((MainActivity)UnityPlayer.currentActivity).getOnMessageObjName(), CB_NAME_ONMESSAGE, "");

                }else{
                    // アプリ起動していない
                    sendNotification(data);
                }

            }
            else {
                // 通常プッシュの場合
                sendNotification(data);
            }
        }
        catch (Exception e) {
            // Every failure ends here and is only printed, including a non-numeric reqId reaching
            // Integer.parseInt, so the push is shown nowhere.
            e.printStackTrace();
        }
    }


    /**
     * 通知を表示する
     *
     * @param data 送られてきたデータ
     * @throws Exception
     */
    private void sendNotification(Map<String, String> data) throws Exception {
        // reqId is both the notification id and the PendingIntent request code; when it is absent
        // it is "100", so all such pushes share id 100 and replace one another.
        String reqId = getMapString(data, "reqId", "100");
        Context context = getApplicationContext();

        String p3 = getMapString(data, "p3", "");

        // フルスクリーン表示判定
        String p4 = getMapString(data, "p4", "");
        boolean displayFullScreen = false;
        // Any non-empty p4 turns the dialog on; its value is not read otherwise.
        if (p4.length() > 0) {
            displayFullScreen = true;
        }

        // With an image address, the notification is posted later from onPostExecute, and this
        // path does not show the dialog.
        if (p3 != null && p3.trim().length() > 0) {
            SendBigPictureNotification sender = new SendBigPictureNotification(context, data);
            sender.execute(reqId, p3);
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0 以上
                NotificationManager managerAPIO = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_DEFAULT; // デフォルトの重要度
                NotificationChannel channel = new NotificationChannel(NpPushConstants.CHANNEL_ID, NpPushConstants.NOTIFICATION_NAME, importance);
                channel.enableLights(true);
                channel.setLightColor(Color.WHITE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                managerAPIO.createNotificationChannel(channel);

                NotificationCompat.Builder notiBuilder = buildNotification(context, data, null);
                // parseInt throws NumberFormatException for a reqId such as "abc", which stops the
                // method before the dialog step.
                managerAPIO.notify(Integer.parseInt(reqId), notiBuilder.build());

                if (displayFullScreen) {
                    showSleepDialog(data);
                }
            }
            else {
                // Android 8.0 未満は従来の処理
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notiBuilder = buildNotification(context, data, null);
                manager.notify(Integer.parseInt(reqId), notiBuilder.build());

                if (displayFullScreen) {
                    showSleepDialog(data);
                }
            }
        }
    }


    /**
     * ビックピクチャーの通知を実行
     */
    private class SendBigPictureNotification extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set in doInBackground from params[0] and read in onPostExecute; AsyncTask makes the
         * background write visible on the main thread.
         */
        String reqId;
        Map<String, String> data;
        Context context;

        /**
         * execute must get the reqId first and the image address second.
         */
        public SendBigPictureNotification(Context context, Map<String, String> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            reqId = params[0];
            try {
                // ここでネットワークから画像を取得
                java.net.URL url = new java.net.URL(params[1]);
                // URL or network errors end in null, and decodeStream also returns null for data
                // that is not an image.
                InputStream is = url.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                return bitmap;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            try {
                // 通知を送る
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder notiBuilder = buildNotification(context, data, bitmap);
                manager.notify(Integer.parseInt(reqId), notiBuilder.build());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * ゲームを起動する通知を生成する
     */
    private NotificationCompat.Builder buildNotification(Context context, Map<String, String> data, Bitmap bitmap) {
        // key2, p1 and p2 go into the tap intent, so MainActivity gets the push parameters when
        // opened from the notification; p3 only decides the picture style.
        String key2 = getMapString(data, "key2", "");
        String p1 = getMapString(data, "p1", "");
        String p2 = getMapString(data, "p2", "");
        String p3 = getMapString(data, "p3", "");

        Bundle bundle = new Bundle();
        bundle.putString("key2", key2);
        bundle.putString("p1", p1);
        bundle.putString("p2", p2);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the notification id, so each notification keeps its own extras and
        // only a notification with the same id replaces them.
        PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(getMapString(data, "reqId", "100")), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // アイコン・アプリ名を取得
        String packageName = context.getPackageName();
        int iconId = context.getResources().getIdentifier("app_icon", "drawable", packageName);
        String appName = context.getString(context.getResources().getIdentifier("app_name", "string", packageName));

        // 通知する
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(appName);
        // The picture style below replaces this big text only when p3 is set and a bitmap was
        // decoded.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(key2));
        builder.setAutoCancel(true);
        builder.setContentText(key2);

        builder.setContentIntent(contentIntent);

        if (p3 != null && p3.trim().length() > 0 && bitmap != null) {
            NotificationCompat.BigPictureStyle pic = new NotificationCompat.BigPictureStyle();
            pic.bigPicture(bitmap);
            builder.setStyle(pic);
        }

        int notification_iconId = context.getResources().getIdentifier("notification_icon", "drawable", packageName);
        // A missing notification_icon gives 0, so the app icon is the fallback; a missing app_name
        // makes getString above throw.
        if (notification_iconId == 0) {
            notification_iconId = iconId;
        }
        builder.setSmallIcon(notification_iconId);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
        builder.setLargeIcon(icon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NpPushConstants.CHANNEL_ID);
        }

        return builder;
    }


    /**
     * スリープから起動するダイアログの表示
     */
    private void showSleepDialog(Map<String, String> data) {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();
        // Only a non-interactive screen gets the dialog; with the screen on, the notification
        // alone is shown.
        if (isScreenOn == false) {
            Bundle bundle = new Bundle();
            bundle.putString("key2", getMapString(data, "key2", ""));

            Intent intent = new Intent(getApplicationContext(), PushDialogActivity.class);
            intent.putExtras(bundle);
            // NEW_TASK is needed to start an activity from the application context; only key2 is
            // passed on.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplicationContext().startActivity(intent);
        }
    }


    /**
     * データマップから指定されたキーの値を取得して返す
     *
     * @param data マップデータ
     * @param key キー
     * @param defaultValue デフォルト値
     * @return キーで指定された値(なければデフォルト値)
     */
    private String getMapString(Map<String, String> data, String key, String defaultValue) {
        // A null map returns the empty string, not defaultValue; a key that is missing or maps to
        // null returns defaultValue.
        if (data == null) {
            Log.w(TAG, "getMapString : data is null.");
            return "";
        }
        String value = data.get(key);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }
}
