/*
 * Maps the game's permission type numbers onto Android permission names and asks the support
 * library about them for the current Unity activity, while the results of a permission request go
 * back to Unity as text.
 */
package jp.torrevia.neptune.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/**
 * Permission checks for the game. Types: 0 = location, 1 = storage, 2 = accounts.
 */
public class NpPermissionManager {

	private static final String CALLBACK_GAMEOBJ_NAME = "NpPermissionManagerSingleton";

	private static final String[] PERMISSIONS = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.GET_ACCOUNTS,
	};

	public static boolean isCheckPermission(int type) {
		// The type indexes PERMISSIONS, so any value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSIONS[type]) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean shouldShowRequestPermissionRationale(int type) {
		return ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, PERMISSIONS[type]);
	}

	/**
	 * @param result 1 = 許可, 0 = 拒否
	 */
	public static void unitySendMessage(int requestCode, int result, String methodName) {
		// The message is "requestCode,result", so request 5 granted is sent as "5,1".
		UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME, methodName, requestCode + "," + result);
	}
}
