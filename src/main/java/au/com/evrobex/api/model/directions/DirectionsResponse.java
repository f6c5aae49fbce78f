/*
 * Holds the route list of a directions answer; the list stays empty when the answer has no routes
 * key.
 */
package au.com.evrobex.api.model.directions;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a directions response.
 */
public class DirectionsResponse {

    @Expose
    private List<Route> routes = new ArrayList<Route>();

    public List<Route> getRoutes() {
        return routes;
    }
}
