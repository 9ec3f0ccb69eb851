/*
 * Saves a refreshed Firebase registration token through PushMessagerController, using the
 * application context of Unity's current activity; when there is no activity, a warning is logged
 * and the token is not stored.
 */
package jp.torrevia.neptune.plugin.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.unity3d.player.UnityPlayer;

public class NpFcmIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = NpFcmIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        String regid = FirebaseInstanceId.getInstance().getToken();

        if (UnityPlayer.currentActivity != null) {
            PushMessagerController.storeRegistrationId(UnityPlayer.currentActivity.getApplicationContext(), regid);
        } else {
            Log.w(TAG, "#=#=# UnityPlayer.currentActivity is null.");
        }
    }
}
