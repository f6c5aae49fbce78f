/*
 * Callback that hands a list of direction Route objects to its implementer.
 */
package au.com.evrobex.util;

import au.com.evrobex.api.model.directions.Route;

import java.util.List;

public interface DirectionsUpdateInterface {
    void setDirectionRoutes(List<Route> list);
}
