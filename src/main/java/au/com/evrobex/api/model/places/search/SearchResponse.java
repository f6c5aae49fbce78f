/*
 * Holds the places of one search answer; the list stays empty when the answer has no results key.
 */
package au.com.evrobex.api.model.places.search;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a nearby or text search response.
 */
public class SearchResponse {

    @Expose
    private List<PlaceItem> results = new ArrayList<PlaceItem>();

    public List<PlaceItem> getResults() {
        return results;
    }
}
