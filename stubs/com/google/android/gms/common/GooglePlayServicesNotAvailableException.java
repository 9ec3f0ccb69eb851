// Stand-in for Google Play services' exception: Play services does not run here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
