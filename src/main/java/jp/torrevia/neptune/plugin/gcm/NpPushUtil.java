/*
 * Opens named preferences in multi-process mode, which re-reads the file when another process has
 * changed it.
 */
package jp.torrevia.neptune.plugin.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class NpPushUtil {



    /**
     * SharedPreferenceの取得(モード MODE_MULTI_PROCESS )
     */
    public static SharedPreferences getSharedPreferences(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_MULTI_PROCESS);
    }
}
