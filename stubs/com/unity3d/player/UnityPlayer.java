// Stand-in for Unity's player class: Unity is the engine that hosts these plug-ins on a device and
// is not rebuilt here. It keeps the current activity and writes each message meant for a game
// object as one log line under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
