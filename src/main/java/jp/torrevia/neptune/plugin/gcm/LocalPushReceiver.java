/*
 * Turns a scheduled local-push broadcast into a visible notification, then drops its bookkeeping.
 * onReceive reads the msg, id and pushReqId extras. On Android 8.0 and later it makes sure the
 * channel exists, then posts the notification from buildNotification under pushReqId. Last, it
 * removes the id from the "pushmanager" preferences and from the PendingIntentManager map. These
 * extras come from PendingIntentManager.getPendingIntent.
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
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import jp.torrevia.neptune.MainActivity;

public class LocalPushReceiver extends WakefulBroadcastReceiver
{
    private static final String TAG = LocalPushReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(TAG, "onReceive");

        String msg = intent.getStringExtra("msg");
        String id = intent.getStringExtra("id");
        // Defaults to 0. Intents built with a negative request code carry no pushReqId, so each of
        // those notifications is posted as id 0 and replaces the one before it.
        int pushReqId = intent.getIntExtra("pushReqId", 0);
        Log.i(TAG, msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 以上
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_DEFAULT; // デフォルトの重要度
            NotificationChannel channel = new NotificationChannel(NpPushConstants.CHANNEL_ID, NpPushConstants.NOTIFICATION_NAME, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.WHITE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Creating a channel whose id already exists keeps the settings the user chose, so
            // this can run on every broadcast.
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = buildNotification(context, msg);
            notificationManager.notify(pushReqId, builder.build());
        }else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = buildNotification(context, msg);
            notificationManager.notify(pushReqId, builder.build());
        }

        SharedPreferences.Editor editor = NpPushUtil.getSharedPreferences(context, "pushmanager").edit();
        // Removes whatever is stored under this id, if anything; apply writes in the background,
        // so onReceive does not wait on disk.
        editor.remove(id);
        editor.apply();

        // PendingIntentをマップから削除
        PendingIntentManager.getInstance().removePendingIntent(id);
    }


    /**
     * Builds the notification for both version branches: the app name as title, the message as
     * expandable big text, auto-cancel on tap, and a tap action that opens MainActivity.
     */
    private NotificationCompat.Builder buildNotification(Context context, String msg)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final PendingIntent contentIntent;
        // Apps targeting Android 12 must state PendingIntent mutability, hence FLAG_IMMUTABLE
        // there; with request code 0 and no extras, all local notifications share one tap
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        String packageName = context.getPackageName();
        // getIdentifier returns 0 for a missing name, and getString then throws, so the app must
        // define an app_name string.
        int iconId = context.getResources().getIdentifier("app_icon", "drawable", packageName);
        String appName = context.getString(context.getResources().getIdentifier("app_name", "string", packageName));

        // 通知する
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(appName);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        builder.setAutoCancel(true);
        builder.setContentText(msg);
        builder.setContentIntent(contentIntent);

        int notification_iconId = context.getResources().getIdentifier("notification_icon", "drawable", packageName);
        // Without a notification_icon drawable, the app icon is used as the small icon too.
        if (notification_iconId == 0) {
            notification_iconId = iconId;
        }
        builder.setSmallIcon(notification_iconId);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
        builder.setLargeIcon(icon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Ties the notification to the channel created in onReceive; from 8.0 on, a
            // notification without a valid channel is not shown.
            builder.setChannelId(NpPushConstants.CHANNEL_ID);
        }

        return builder;
    }
}
