package com.evrovan.mobile.android.tools.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location.
 */
public class LocationHelper {

    /**
     * The newest last known location of the enabled providers, or null when there is none or the
     * app may not read it.
     */
    public static Location queryLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        } catch (Exception e) {
            return null;
        }
    }
}
