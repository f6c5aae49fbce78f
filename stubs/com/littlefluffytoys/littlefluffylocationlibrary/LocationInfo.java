/*
 * Replacement for the Little Fluffy Location Library's LocationInfo (not served here): the last
 * fix that LocationLibrary stored, read from SharedPreferences.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class LocationInfo implements Serializable {

    public double lastLat;
    public double lastLong;
    public long lastLocationUpdateTimestamp;

    public LocationInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LocationLibrary.PREFERENCES, Context.MODE_PRIVATE);
        lastLat = Double.longBitsToDouble(prefs.getLong("lat", 0));
        lastLong = Double.longBitsToDouble(prefs.getLong("lng", 0));
        lastLocationUpdateTimestamp = prefs.getLong("time", 0);
    }

    public boolean anyLocationDataReceived() {
        return lastLocationUpdateTimestamp != 0;
    }
}
