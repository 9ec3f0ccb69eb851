package jp.torrevia.neptune.utils;

import android.util.Log;

/**
 * Log output of the plug-ins, written only while debug logging is switched on.
 */
public class NpLog {

	private static boolean isDebug = false;

	public static void enableNativeDebugLog(boolean debug) {
		isDebug = debug;
	}

	public static void d(String tag, String msg) {
		if (isDebug) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (isDebug) Log.w(tag, msg);
	}
}
