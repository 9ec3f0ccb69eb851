/*
 * Holds one process-wide instance that turns an airplane-mode broadcast receiver on and off and
 * reads the current airplane-mode setting. It also keeps a flag the receiver sets when a change
 * arrives while the app is not in the foreground. getAirPlanModeSwitching reads and clears the
 * flag, and each enable or disable of the receiver clears it as well.
 */
package jp.torrevia.neptune.plugin.etc;

import android.content.IntentFilter;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import jp.torrevia.neptune.utils.NpLog;

/***
 * 機内モードの管理クラス
 * 
 */

public class NpAirPlaneMode {
	private static final String TAG = NpAirPlaneMode.class.getSimpleName();
	private static final int JELLY_BEAN_MR1 = 17;
	private static NpAirPlaneMode instance = new NpAirPlaneMode();
	private NpAirPlaneModeReciever mNpAirPlaneModeReciever;

	private NpAirPlaneMode() {
	}

	public static NpAirPlaneMode getInstance() {
		return instance;
	}

	private boolean isAirPlaneModeSwitching = false;

	public boolean isAirPlaneModeSwitching() {
		return isAirPlaneModeSwitching;
	}

	public void setAirPlaneModeSwitching(boolean isAirPlaneModeSwitching) {
		this.isAirPlaneModeSwitching = isAirPlaneModeSwitching;
	}

	public void enableDebugLog(boolean debug) {
		NpLog.enableNativeDebugLog(debug);
	}

	public void setAirPlaneModeRecieverEnable(boolean enable) {
		setAirPlaneModeSwitching(false);
		if (enable) {
			// The null check makes repeated enables register only one receiver, and disabling when
			// none is registered does nothing.
			if (mNpAirPlaneModeReciever == null) {
				mNpAirPlaneModeReciever = new NpAirPlaneModeReciever();
				UnityPlayer.currentActivity
						.registerReceiver(
								mNpAirPlaneModeReciever,
								new IntentFilter("android.intent.action.AIRPLANE_MODE"));
				NpLog.d(TAG, "機内モード検出レシーバー : 有効");
			}
		} else {
			if (mNpAirPlaneModeReciever != null) {
				UnityPlayer.currentActivity
						.unregisterReceiver(mNpAirPlaneModeReciever);
				mNpAirPlaneModeReciever = null;
				NpLog.d(TAG, "機内モード検出レシーバー : 無効");
			}

		}
	}

	public boolean getAirPlaneMode() {
		// Reads the system setting directly; a missing value defaults to 0 and is reported as
		// false.
		int on = Settings.System
				.getInt(UnityPlayer.currentActivity.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0);
		return (on != 0);
	}
	
	public boolean getAirPlanModeSwitching() {
		final boolean result = isAirPlaneModeSwitching();
		// Cleared after reading so each background change is reported once.
		setAirPlaneModeSwitching(false);
		return result;
	}
}
