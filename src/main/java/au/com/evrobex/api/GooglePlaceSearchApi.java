/*
 * Builds the two search requests the places screen makes and routes their answers back to it. Each
 * public loadApi starts a Uri.Builder with its own endpoint and filter parameter. The shared load
 * then appends location and radius, sends the URL through GooglePlacesApi.load and unwraps the
 * SearchResponse into its result list. The one PlacesActivity given at construction both shows any
 * error toast and receives the places.
 */
package au.com.evrobex.api;

import android.net.Uri;
import android.text.TextUtils;

import au.com.evrobex.api.model.places.search.SearchResponse;
import au.com.evrobex.mylocal.Settings;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;

import com.android.volley.Response;

import java.util.ArrayList;

/**
 * Nearby and text searches of the Places web service. Every call, answered or failed, ends in one
 * PlacesActivity.setPlaces: the results, or null when the call failed.
 */
public class GooglePlaceSearchApi {

    /**
     * Receives setPlaces and also serves as the Context for GooglePlacesApi's error toast.
     */
    private final PlacesActivity placesActivity;

    public GooglePlaceSearchApi(PlacesActivity placesActivity) {
        this.placesActivity = placesActivity;
    }

    /**
     * A text search for query around the location.
     */
    public void loadApi(double lat, double lng, int radius, String query) {
        // appendQueryParameter percent-encodes the query, so spaces and symbols typed by the user
        // cannot break the URL.
        load(Uri.parse(Settings.WEB_SERVICE_BASE_URL + "place/textsearch/json").buildUpon()
                .appendQueryParameter("query", query), lat, lng, radius);
    }

    /**
     * A nearby search for places of any of the given types.
     */
    public void loadApi(double lat, double lng, int radius, ArrayList<String> types) {
        // Types are joined with a bar, so [bar, cafe] is sent as "bar|cafe", encoded; an empty
        // list sends an empty types value.
        load(Uri.parse(Settings.WEB_SERVICE_BASE_URL + "place/nearbysearch/json").buildUpon()
                .appendQueryParameter("types", TextUtils.join("|", types)), lat, lng, radius);
    }

    private void load(Uri.Builder uri, double lat, double lng, int radius) {
        // Location goes as "lat,lng" from the doubles' default string form, e.g. -33.87,151.21,
        // and the radius as the int given, e.g. 5000.
        String url = uri.appendQueryParameter("location", lat + "," + lng)
                .appendQueryParameter("radius", String.valueOf(radius)).build().toString();
        new GooglePlacesApi(placesActivity).load(url, SearchResponse.class, new Response.Listener<SearchResponse>() {
            public void onResponse(SearchResponse response) {
                // An answer with an empty results array arrives as an empty list, which setPlaces
                // can tell apart from the null of a failure.
                placesActivity.setPlaces(response == null ? null : response.getResults());
            }
        });
    }
}
