/*
 * Tests NPLocation's static API against ShadowLocationManager. Each test starts a new activity,
 * switches the GPS and network providers on or off, grants or denies fine-location permission, and
 * then checks the coordinate strings and the integer state values NPLocation returns.
 */
package jp.torrevia.neptune.plugin.location;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import jp.torrevia.neptune.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private MainActivity activity;

    private ShadowLocationManager locationManager(boolean gps, boolean network) {
        // Sets activity as a side effect, so the tests use the activity this helper started.
        activity = start();
        ShadowLocationManager shadow = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        return shadow;
    }

    @Test
    public void gpsFixIsReportedUntilStopped() {
        ShadowLocationManager shadow = locationManager(true, false);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NPLocation.startLocation(activity, true, false);
        // Location is started twice in a row. The state is still 401 because no fix has arrived
        // yet.
        NPLocation.startLocation(activity, true, false);
        assertEquals(401, NPLocation.getGpsEnableState(activity));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        shadow.simulateLocation(fix);
        // Runs the listener callbacks posted to the main looper, so the fix is stored before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Coordinates come back as strings in Java's double format, so 35.5 reads as "35.5".
        assertEquals("35.5", NPLocation.getLatitude(activity));
        assertEquals("139.25", NPLocation.getLongitude(activity));
        assertEquals(200, NPLocation.getGpsEnableState(activity));

        // After stopping, the latitude reads "0.0" and no GPS listener remains registered.
        NPLocation.stopLocation(activity);
        assertEquals("0.0", NPLocation.getLatitude(activity));
        assertTrue(shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void withoutPermissionNothingIsReported() {
        locationManager(true, true);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both providers are enabled, but without the permission nothing is recorded: latitude
        // stays "", the state is 0 and the settings value is 0.
        NPLocation.startLocation(activity, true, false);
        assertEquals("", NPLocation.getLatitude(activity));
        assertEquals(0, NPLocation.getGpsEnableState(activity));
        assertEquals(0, NPLocation.isSettingsLocationServicesEnabled(activity));
    }

    @Test
    public void settingsReportTheProvidersSwitchedOn() {
        ShadowLocationManager shadow = locationManager(true, false);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NPLocation.startLocation(activity, false, false);
        // The results are 1 with GPS only, 3 with both providers and 2 with network only, which
        // matches GPS adding 1 and network adding 2.
        assertEquals(1, NPLocation.isSettingsLocationServicesEnabled(activity));
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(3, NPLocation.isSettingsLocationServicesEnabled(activity));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(2, NPLocation.isSettingsLocationServicesEnabled(activity));
    }
}
