/*
 * Exposes static entry points that start and stop location updates and read the latest fix, all
 * backed by one shared NPLocationManager. Every call except the rationale check first tests the
 * location permission and returns a neutral value (empty string, false or 0) when it is missing. A
 * caller can therefore tell a denied permission (empty string) from a missing fix, which reads as
 * "0.0". Start and stop run on the UI thread, while the getters read the shared manager directly
 * on the calling thread. Any getter that runs before startLocation lazily creates an idle manager.
 */
package jp.torrevia.neptune.plugin.location;

import android.app.Activity;

import jp.torrevia.neptune.utils.NpLog;
import jp.torrevia.neptune.utils.NpPermissionManager;

public class NPLocation
{
    /**
     * Shared by every method here; replaced on each startLocation, otherwise created lazily on
     * first use.
     */
    private static NPLocationManager mGpsManager;

    public static boolean shouldShowRequestPermissionRationale()
    {
        boolean showRationale = false;
        // Any exception from the permission manager is swallowed, so the result falls back to
        // false.
        try
        {
            // 0: 位置情報の権限
            showRationale = NpPermissionManager.shouldShowRequestPermissionRationale(0);
        }
        catch (Exception e)
        {

        }
        return showRationale;
    }

    public static boolean isGPSPermission(final Activity activity)
    {
        // 0: 位置情報の権限
        return NpPermissionManager.isCheckPermission(0);
    }
    public static void startLocation(final Activity activity, final boolean isGps, final boolean isNetwork)
    {

        if(!isGPSPermission(activity)){
            NpLog.w("Unity", "GPS PERMISSION OFF");
            return;
        }

        // Each start stops and replaces the shared manager, so later getters and stopLocation see
        // only this instance's state and listeners.
        final NPLocationManager previous = mGpsManager;
        mGpsManager = new NPLocationManager(activity);
        // The manager is built on the calling thread, but stopping the old one and requesting
        // updates both happen on the UI thread, whose Looper then delivers the location callbacks.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (previous != null) {
                    previous.stopLocation();
                }
                mGpsManager.startLocation(isGps, isNetwork);
            }
        });
    }

    public static void stopLocation(Activity activity)
    {
        if(!isGPSPermission(activity)){
            NpLog.w("Unity", "GPS PERMISSION OFF");
            return;
        }

        // With no earlier start, a fresh manager has no LocationManager yet, so stopping it only
        // resets its coordinates to 0.0.
        if(mGpsManager == null) {
            mGpsManager = new NPLocationManager(activity);
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                mGpsManager.stopLocation();
            }
        });
    }

    public static String getLatitude(Activity activity)
    {
        if(!isGPSPermission(activity)){
            NpLog.w("Unity", "GPS PERMISSION OFF");
            return "";
        }

        if(mGpsManager == null) {
            mGpsManager = new NPLocationManager(activity);
        }

        // Returns the latest fix as text, e.g. "35.68", or "0.0" before any fix and after a stop.
        return mGpsManager.GetLatitude();
    }

    public static String getLongitude(Activity activity)
    {
        if(!isGPSPermission(activity)){
            NpLog.w("Unity", "GPS PERMISSION OFF");
            return "";
        }

        if(mGpsManager == null) {
            mGpsManager = new NPLocationManager(activity);
        }

        return mGpsManager.GetLongitude();
    }

    public static boolean isLocationServicesEnabled(Activity activity){
        if(!isGPSPermission(activity)){
            NpLog.w("Unity", "GPS PERMISSION OFF");
            return false;
        }

        if(mGpsManager == null) {
            mGpsManager = new NPLocationManager(activity);
        }

        // On a manager created here rather than by startLocation, both request flags are false, so
        // neither provider is probed and this returns false.
        return mGpsManager.chkLocationService();
    }

    public static int isSettingsLocationServicesEnabled(Activity activity)
    {
        if(!isGPSPermission(activity)){
            NpLog.w("Unity", "GPS PERMISSION OFF");
            return 0;
        }

        if(mGpsManager == null) {
            mGpsManager = new NPLocationManager(activity);
        }

        // Returns a sum of enabled providers from 0 to 3, regardless of which providers
        // startLocation requested.
        return mGpsManager.chkSettingsLocationService();
    }

    public static int getGpsEnableState(Activity activity) {
        if(!isGPSPermission(activity)){
            NpLog.w("Unity", "GPS PERMISSION OFF");
            return 0;
        }

        if(mGpsManager == null) {
            mGpsManager = new NPLocationManager(activity);
        }

        return mGpsManager.getGpsEnableState();
    }

    public static boolean getIsFinishGpsEnable(Activity activity){
        if(!isGPSPermission(activity)){
            NpLog.w("Unity", "GPS PERMISSION OFF");
            return false;
        }

        if(mGpsManager == null) {
            mGpsManager = new NPLocationManager(activity);
        }

        // True once any fix has arrived since the last start; stopping does not clear it.
        return mGpsManager.getIsFinishGpsEnable();
    }
}
