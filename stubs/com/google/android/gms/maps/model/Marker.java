/*
 * Stand-in for the Google Maps Android API's Marker: a marker that the GoogleMap stand-in keeps
 * until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private final MarkerOptions options;
    private BitmapDescriptor icon;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }

    /**
     * The icon is only kept here and nothing draws or reads it, while the Maps API redraws the
     * marker with it.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }
}
