package com.elsaren.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.elsaren.MeldalorApplication;

/**
 * Where the device was last seen, for the session requests that report it.
 */
public class LocationWatcher {

    /**
     * The most recent last-known fix of the enabled location providers, or null when location
     * access is not granted or no provider has a fix.
     */
    @Nullable
    public static Location getLastKnownLocation() {
        Context context = MeldalorApplication.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }

        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            DeviceInfoUtils.logException(e);
        }
        return best;
    }
}
