/*
 * Replacement for the Little Fluffy Location Library (not served here), over Android's
 * LocationManager: forceLocationUpdate asks for one fix, stores it and sends the periodic broadcast
 * with a LocationInfo extra.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class LocationLibrary {

    static final String PREFERENCES = "littlefluffylocationlibrary";

    /** Broadcasts are sent under the given prefix, normally the app's package name. */
    public static void initialiseLibrary(Context context, String broadcastPrefix) {
        // The context is unused and no periodic updates are scheduled; the library itself starts
        // its regular location updates on initialisation.
        LocationLibraryConstants.broadcastPrefix = broadcastPrefix;
    }

    public static void forceLocationUpdate(Context context) {
        final Context appContext = context.getApplicationContext();
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            lm.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                            .putLong("lat", Double.doubleToLongBits(location.getLatitude()))
                            .putLong("lng", Double.doubleToLongBits(location.getLongitude()))
                            .putLong("time", location.getTime() != 0 ? location.getTime() : System.currentTimeMillis())
                            .commit();
                    Intent intent = new Intent(LocationLibraryConstants.getLocationChangedPeriodicBroadcastAction());
                    intent.putExtra(LocationInfo.class.getName(), new LocationInfo(appContext));
                    appContext.sendBroadcast(intent);
                }
            }, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no such provider, or no location permission: no fix arrives
            Log.w("LocationLibrary", "no location update: " + e);
        }
    }
}
