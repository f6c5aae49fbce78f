/*
 * Replacement for the Little Fluffy Location Library's constants (not served here).
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

public class LocationLibraryConstants {

    static String broadcastPrefix = "com.littlefluffytoys";

    public static String getLocationChangedPeriodicBroadcastAction() {
        return broadcastPrefix + ".littlefluffylocationlibrary.LOCATION_CHANGED_PERIODIC";
    }
}
