/*
 * Wraps the Android LocationManager for one session. startLocation registers listeners on the GPS
 * provider, the network provider or both, and each incoming fix is stored in fields that both
 * listeners share. The request flags set by startLocation decide which providers
 * chkLocationService probes, which listeners are registered and which ones stopLocation removes,
 * so the manager that was started is the one that must be stopped. The status and finished flags
 * are reset at each start and set when a non-null fix arrives, while the coordinates are reset
 * only by stopLocation.
 */
package jp.torrevia.neptune.plugin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TimingLogger;

import jp.torrevia.neptune.constants.NeptuneConstants;

public class NPLocationManager {
    public final static String TAG = NPLocationManager.class.getSimpleName();

    private LocationManager mLocationManager;

    /**
     * Holds the fix from whichever provider reported most recently; 0.0 until a fix arrives.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    private boolean mIsFinished = false;
    /**
     * Reset to the failed constant at every start and switched to success by either listener on a
     * fix.
     */
    private int mGpsEnableStatus = NeptuneConstants.LOCATION_RETRIEVE_FAILED;

    /**
     * Set by chkLocationService only for providers whose request flag is on, so a value can
     * survive from an earlier check.
     */
    private boolean isNetworkSupported = false;
    private boolean isGpsSupported = false;

    /**
     * Request flags from the last startLocation; they also pick which listeners stopLocation
     * removes.
     */
    private boolean isGpsOn = false;
    private boolean isNetworkOn = false;

    public NPLocationManager(Context con) {
        mContext = con;
    }

    public void startLocation(boolean isGps, boolean isNetwork) {

        final TimingLogger logger = new TimingLogger("NeptuneTimingLogger", "startLocation");

        // Resetting here means a caller polling getIsFinishGpsEnable sees false until a fix from
        // this session arrives.
        mGpsEnableStatus = NeptuneConstants.LOCATION_RETRIEVE_FAILED;
        mIsFinished = false;

        // GPS処理定義
        isGpsOn = isGps;
        isNetworkOn = isNetwork;

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Must come after the request flags are set, since the check only probes requested
        // providers; e.g. isGps true with GPS enabled sets isGpsSupported, which gates the
        // registration below.
        chkLocationService();

        // GPSにより位置情報を取得
        if (isGpsSupported && isGpsOn) {
            // Zero minimum time and distance ask for every fix the provider produces, and
            // callbacks arrive on the calling thread's Looper, which NPLocation supplies by
            // posting to the UI thread.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationGpsListener);
        }
        // Networkによる位置情報の取得
        if(isNetworkSupported && isNetworkOn){
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationNetworkListener);
        }

        logger.addSplit("startLocation");
        logger.dumpToLog();
    }

    public void stopLocation() {

        final TimingLogger logger = new TimingLogger("NeptuneTimingLogger", "Location");

        Log.i(TAG, "stopLocation");

        // Null only when neither startLocation nor a check ever fetched the service; in that case
        // only the coordinates are reset.
        if (mLocationManager != null) {
            if(isGpsOn) {
                mLocationManager.removeUpdates(locationGpsListener);
            }

            if(isNetworkOn) {
                mLocationManager.removeUpdates(locationNetworkListener);
            }
        }

        // Coordinates go back to 0.0, but the status and finished flags keep their last values.
        mLatitude = 0.0;
        mLongitude = 0.0;

        logger.addSplit("stopLocation");
        logger.dumpToLog();
    }

    public String GetLatitude()
    {
        // Formats with Double.toString, e.g. 35.681 becomes "35.681".
        return Double.toString(mLatitude);
    }

    public String GetLongitude()
    {
        return Double.toString(mLongitude);
    }

    public int getGpsEnableState() {
        return mGpsEnableStatus;
    }
    public boolean getIsFinishGpsEnable(){
        return mIsFinished;
    }

    private Context mContext;

    private LocationListener locationGpsListener = new LocationListener() {
        public void onLocationChanged(Location location)
        {
            Log.i(TAG, "onLocationGpsChanged");
            // A null fix changes nothing; otherwise status, finished flag and both coordinates are
            // overwritten, so whichever listener runs last decides the stored values.
            if (location != null) {
                mGpsEnableStatus = NeptuneConstants.LOCATION_RETRIEVE_SUCCESS;
                mIsFinished = true;
                // 緯度を保存
                mLatitude = location.getLatitude();
                // 経度を保存
                mLongitude = location.getLongitude();

                Log.i(TAG, Double.toString(mLatitude) );
                Log.i(TAG, Double.toString(mLongitude) );
            }

        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    private LocationListener locationNetworkListener = new LocationListener() {
        public void onLocationChanged(Location location)
        {
            Log.i(TAG, "onLocationNetworkChanged");
            // Same update as the GPS listener, writing the same shared fields.
            if (location != null) {
                mGpsEnableStatus = NeptuneConstants.LOCATION_RETRIEVE_SUCCESS;
                mIsFinished = true;
                // 緯度を保存
                mLatitude = location.getLatitude();
                // 経度を保存
                mLongitude = location.getLongitude();

                Log.i(TAG, Double.toString(mLatitude) );
                Log.i(TAG, Double.toString(mLongitude) );
            }
        }

        public void onProviderDisabled(String provider) {}

        public void onProviderEnabled(String provider) {}

        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    public boolean chkLocationService() {
        Log.i(TAG, "chkLocationService");

        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        if (isNetworkOn) {
            isNetworkSupported = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (isGpsOn) {
            isGpsSupported = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        // True when either supported flag is set, including values left over from earlier checks.
        return isNetworkSupported || isGpsSupported;
    }

    public int chkSettingsLocationService()
    {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        // Adds 1 for GPS and 2 for network, so both enabled gives 3, network alone gives 2 and
        // none gives 0.
        int result = 0;

        // GPSステータスを取得
        if  (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            result += 1;

        // ネットワークステータスを取得
        if  (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            result += 2;

        return result;
    }
}
