/*
 * Wraps the result's location, which the search JSON nests one level down under geometry.
 */
package au.com.evrobex.api.model.places.search;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of a result's geometry.
 */
public class Geometry implements Serializable {

    @Expose
    private Location location;

    public Location getLocation() {
        return location;
    }
}
