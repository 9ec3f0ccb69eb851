/*
 * Builds the broadcast PendingIntents that deliver local pushes to LocalPushReceiver. A negative
 * request code gets a timestamp id, a pooled request code and a one-shot intent, and is recorded
 * in the map. A non-negative code is used as given, with update-current, and is not recorded.
 * LocalPushReceiver removes the map entry when the broadcast arrives.
 */
package jp.torrevia.neptune.plugin.gcm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PendingIntentManager
{
    /**
     * getInstance runs while this field is null, builds the object, and the assignment keeps it
     * for later calls.
     */
    private static PendingIntentManager instance = PendingIntentManager.getInstance();
    private Map<String, PendingIntent> intentList = new HashMap<String, PendingIntent>();


    private PendingIntentManager()
    {          }


    public static synchronized PendingIntentManager getInstance()
    {
        if( instance == null) {
            return new PendingIntentManager();
        }
        else {
            return instance;
        }
    }



    /**
     * ローカルプッシュ用のPendingIntentを返す
     * @return PendingIntent
     */
    public PendingIntent getPendingIntent(int requestCode, int pushReqId, String msg, Activity activity)
    {
        PendingIntent contentIntent = null;

        if (requestCode < 0) {
            // Two calls in the same millisecond get the same id, and the second map entry replaces
            // the first.
            String id = String.valueOf(System.currentTimeMillis());
            Log.i("PendingIntentManager", id);
            Intent intent = new Intent(activity, LocalPushReceiver.class);
            intent.putExtra("msg", msg);
            intent.putExtra(id, "1");
            intent.putExtra("id", id);
            intent.setAction("jp.torrevia.neptune.intent.action.LOCALPUSH");

            // Codes cycle through 1 to 10, so at most ten of these intents have distinct codes at
            // once.
            contentIntent = PendingIntent.getBroadcast(activity, NotificationIdManager.getInstance().getId(), intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            intentList.put(id, contentIntent);
        }
        else {
            Intent intent = new Intent(activity, LocalPushReceiver.class);
            intent.putExtra("msg", msg);
            intent.putExtra("id", String.valueOf(requestCode));
            intent.putExtra("pushReqId", pushReqId);
            intent.setAction("jp.torrevia.neptune.intent.action.LOCALPUSH");

            // A later call with the same request code returns the same PendingIntent, with msg, id
            // and pushReqId replaced.
            contentIntent = PendingIntent.getBroadcast(activity, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return contentIntent;
    }


    public void removePendingIntent(String intentID)
    {
        Iterator<Map.Entry<String, PendingIntent>> entries = intentList.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, PendingIntent> entry = entries.next();

            String key = entry.getKey();

            if( key.equals(intentID) ) {
                entries.remove();
            }
        }
    }


    public void removeAll()
    {
        intentList.clear();
    }


    public List<PendingIntent> getAllPendingIntent()
    {
        return new ArrayList<PendingIntent>(intentList.values());
    }
}
