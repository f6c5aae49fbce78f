/*
 * Stand-in for the Google Maps Android API's MarkerOptions.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps only four options; the Maps API class also sets icon and anchor.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    float alpha = 1;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }
}
