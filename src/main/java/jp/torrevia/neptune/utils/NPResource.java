package jp.torrevia.neptune.utils;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Looks up the app's resources by name.
 */
public class NPResource {

	/**
	 * @param name リソース名
	 * @param type リソースタイプ("drawable" など)
	 * @return リソースID、見つからない場合は0
	 */
	public static int getResourceId(String name, String type) {
		Activity activity = UnityPlayer.currentActivity;
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
}
