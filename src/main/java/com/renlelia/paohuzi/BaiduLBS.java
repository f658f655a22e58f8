/*
 * Takes the newest last-known location among the enabled providers, without asking for a fresh
 * fix. The result goes into AppActivity's static fields: isLocationOk says whether a location was
 * found, and myLoction holds it. AppActivity.instance must be set first.
 */
package com.renlelia.paohuzi;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Looks the device location up once through the platform LocationManager and stores it as
 * "latitude,longitude" in AppActivity.myLoction.
 */
public class BaiduLBS {

    public void init() {
        Context context = AppActivity.instance.getApplicationContext();
        // Either permission is enough; with neither, the lookup is skipped.
        if (!AppActivity.isUserHasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !AppActivity.isUserHasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AppActivity.isLocationOk = false;
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest fix wins by time: a network fix 10 s old beats a GPS fix 5 min old.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        AppActivity.isLocationOk = best != null;
        // Without any location, myLoction keeps whatever value it had before.
        if (best != null) {
            AppActivity.myLoction = best.getLatitude() + "," + best.getLongitude();
        }
    }
}
