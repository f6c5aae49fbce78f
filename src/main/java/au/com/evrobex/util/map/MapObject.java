/*
 * Supplies a marker's coordinates, title and snippet, plus the same point as a Location for
 * distance sums.
 */
package au.com.evrobex.util.map;

import android.location.Location;

import java.io.Serializable;

/**
 * Something shown as a marker on the map. Serializable, since the map fragments keep lists of
 * them in Bundles.
 */
public interface MapObject extends Serializable {

    float getLat();

    float getLng();

    String getMarkerTitle();

    String getSnippet();

    Location getLocation();
}
