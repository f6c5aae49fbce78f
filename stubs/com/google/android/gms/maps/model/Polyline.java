/*
 * Stand-in for the Google Maps Android API's Polyline: a line that the GoogleMap stand-in keeps
 * until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> map;
    private final List<LatLng> points;

    public Polyline(List<Polyline> map, List<LatLng> points) {
        this.map = map;
        this.points = points;
    }

    public void remove() {
        map.remove(this);
    }

    /**
     * This is ignored here, while the Maps API uses the z-index to decide the line's drawing
     * order.
     */
    public void setZIndex(float zIndex) {
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
