/*
 * Latitude and longitude of a search result. This is not android.location.Location, which
 * PlaceItem builds separately.
 */
package au.com.evrobex.api.model.places.search;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of a result's location in degrees.
 */
public class Location implements Serializable {

    @Expose
    private Double lat;

    @Expose
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
