/*
 * Mixes fields that Gson fills from a search result with fields the places screen fills afterwards
 * for map markers and sorting. The float lat and lng are separate from geometry and stay 0 until
 * their setters run. getLocation, and so PlaceFragment's distance, reads them and not geometry.
 * Equality and hashing use only the place id, so the same place from two searches matches in
 * contains or in a set.
 */
package au.com.evrobex.api.model.places.search;

import au.com.evrobex.util.map.MapObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one search result, and the marker and distance fields that the places screen
 * sets on it. Two items are equal when their place ids are.
 */
public class PlaceItem implements MapObject {

    @SerializedName("place_id")
    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    private String vicinity;

    @Expose
    private String icon;

    @Expose
    private Double rating;

    @Expose
    private Geometry geometry;

    /**
     * Set by the screen, not by Gson, and held as floats rather than geometry's doubles.
     */
    private float lat;
    private float lng;
    private String markerTitle;
    private String snippet;
    /**
     * Null until setDistanceAway runs, so callers can tell an unknown distance from zero.
     */
    private Float distanceAway;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getIcon() {
        return icon;
    }

    public Double getRating() {
        return rating;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public String getMarkerTitle() {
        return markerTitle;
    }

    public void setMarkerTitle(String markerTitle) {
        this.markerTitle = markerTitle;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Float getDistanceAway() {
        return distanceAway;
    }

    public void setDistanceAway(float distanceAway) {
        this.distanceAway = distanceAway;
    }

    public android.location.Location getLocation() {
        // "GPS" is only a provider label; only latitude and longitude are set on the result.
        android.location.Location location = new android.location.Location("GPS");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only place ids, so name, rating and the fields the screen sets play no part.
        return o instanceof PlaceItem && id != null && id.equals(((PlaceItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
