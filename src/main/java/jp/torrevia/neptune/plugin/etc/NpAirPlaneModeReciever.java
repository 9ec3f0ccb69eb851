/*
 * Handles airplane-mode broadcasts. When the shared preference appForeground is true it forwards
 * the new state to Unity as "true" or "false". Otherwise it only sets the switching flag on the
 * NpAirPlaneMode singleton for later polling.
 */
package jp.torrevia.neptune.plugin.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import jp.torrevia.neptune.plugin.gcm.NpPushUtil;
import jp.torrevia.neptune.utils.NpLog;

public class NpAirPlaneModeReciever extends BroadcastReceiver {
	private static final String TAG = NpAirPlaneModeReciever.class
			.getSimpleName();
	private static final String CALLBACK_OBJ_NAME = "NpAirPlaneModeSingleton";
	private static final String CALLBACK_METHOD_NAME = "OnAirPlaneModeChanged";

	@Override
	public void onReceive(Context context, Intent intent) {

		boolean isAirPlaneMode = intent.getBooleanExtra("state", false);
		NpLog.d(TAG,
				"機内モードが変更されました。現在の状態："
						+ (isAirPlaneMode ? "有効" : "無効"));

		SharedPreferences sp = NpPushUtil.getSharedPreferences(context,
				"appmanager");
		// A missing appForeground entry defaults to false, so the change is then stored as a flag
		// instead of being sent.
		if (sp.getBoolean("appForeground", false)) {
			UnityPlayer.UnitySendMessage(CALLBACK_OBJ_NAME,
					CALLBACK_METHOD_NAME, String.valueOf(isAirPlaneMode));
		} else {
			NpAirPlaneMode.getInstance().setAirPlaneModeSwitching(true);
		}
	}
}
