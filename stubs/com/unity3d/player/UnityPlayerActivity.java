// Stand-in for Unity's activity: Unity is the engine that hosts these plug-ins on a device and is
// not rebuilt here. Like Unity's own activity, it makes itself the current activity for the
// plug-ins.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
