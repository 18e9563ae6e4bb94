/*
 * Returns the device's last known network-based position and, when none is cached yet, registers a
 * shared listener that keeps writing fresh fixes into AppSettings as a latitude*longitude string.
 * A later call that does find a cached fix unregisters that listener, so a caller can poll
 * getLastLocation until it returns non-null.
 */
package com.calbenor.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.log.Logger;

public class LocationUtil {
    private static final String TAG = LocationUtil.class.getSimpleName();
    private static boolean locationReceived = false;
    private static long lastUpdateTime = 0L;


    /**
     * A single static instance, so the same object passed to requestLocationUpdates can later be
     * handed to removeUpdates.
     */
    private static LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            locationReceived = true;//获取到定位信息
            // Example: latitude 31.2 and longitude 121.5 are stored as "31.2*121.5".
            String latlon = location.getLatitude() + "*" + location.getLongitude();
            AppSettings.setLocationLatLon(latlon);
            Logger.debug(TAG, "update() onLocationChanged = " + latlon);
        }
    };

    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {

            if (locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);//拿到位置信息
                if (location == null) {
                    // With no cached fix, asks for updates at most every 1000 ms or 1 m of
                    // movement, and this call still returns null.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 1.0F, locationListener);//更新位置信息
                }
            }

        } catch (IllegalArgumentException e) {
            // A missing provider or a missing location permission ends up in these handlers,
            // leaving location null.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // This runs only when a last known fix exists, and cancels any earlier request.
        if (locationManager != null && location != null) {
            locationManager.removeUpdates(locationListener);
        }
        return location;


    }
}
