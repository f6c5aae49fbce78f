/*
 * Builds request URLs for place details, driving directions and place photos from one base URL,
 * and runs the JSON ones through a shared generic load. load queues a StringRequest on the
 * application-wide Volley queue, turns the body into the requested model class with Gson and calls
 * the listener. Directions add a wrapper listener that unwraps the route list for a
 * DirectionsUpdateInterface. getPlacePhotoUri only builds a URI and sends nothing; fetching it is
 * left to whoever displays the photo.
 */
package au.com.evrobex.api;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import au.com.evrobex.api.model.directions.DirectionsResponse;
import au.com.evrobex.api.model.places.detail.DetailResponse;
import au.com.evrobex.mylocal.MyLocalApplication;
import au.com.evrobex.mylocal.Settings;
import au.com.evrobex.util.DirectionsUpdateInterface;
import au.com.evrobex.util.VolleyErrorHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

/**
 * Calls to the Places and Directions web services at Settings.WEB_SERVICE_BASE_URL. Each answer is
 * parsed with Gson and handed to its listener on the main thread; a failed call shows
 * VolleyErrorHelper's message and hands on null.
 */
public class GooglePlacesApi {

    /**
     * Used only for the error toast and the wording of its message.
     */
    private final Context context;

    public GooglePlacesApi(Context context) {
        this.context = context;
    }

    /**
     * The details of one place, by its place id.
     */
    public void loadPlaceDetail(String placeId, Response.Listener<DetailResponse> listener) {
        // placeid is sent percent-encoded; the listener gets the whole DetailResponse, or null on
        // failure.
        load(Uri.parse(Settings.WEB_SERVICE_BASE_URL + "place/details/json").buildUpon()
                .appendQueryParameter("placeid", placeId).build().toString(), DetailResponse.class, listener);
    }

    /**
     * The driving routes from start to end, alternatives included.
     */
    public void loadDirections(Location start, Location end, final DirectionsUpdateInterface listener) {
        // Coordinates go as "lat,lng" pairs. alternatives=true lets the service return more than
        // one route, so the list may hold several routes.
        load(Uri.parse(Settings.WEB_SERVICE_BASE_URL + "directions/json").buildUpon()
                        .appendQueryParameter("origin", start.getLatitude() + "," + start.getLongitude())
                        .appendQueryParameter("destination", end.getLatitude() + "," + end.getLongitude())
                        .appendQueryParameter("mode", "driving")
                        .appendQueryParameter("alternatives", "true").build().toString(),
                DirectionsResponse.class, new Response.Listener<DirectionsResponse>() {
                    public void onResponse(DirectionsResponse response) {
                        // Null from a failed call is passed on as null, distinct from an answer
                        // with an empty route list.
                        listener.setDirectionRoutes(response == null ? null : response.getRoutes());
                    }
                });
    }

    /**
     * The photo request for a photo reference; size is its maximum height when byHeight is set,
     * else its maximum width.
     */
    public static Uri getPlacePhotoUri(String photoReference, boolean byHeight, int size) {
        // Example: byHeight true with size 400 gives
        // ...place/photo?maxheight=400&photoreference=<ref>.
        return Uri.parse(Settings.WEB_SERVICE_BASE_URL + "place/photo").buildUpon()
                .appendQueryParameter(byHeight ? "maxheight" : "maxwidth", String.valueOf(size))
                .appendQueryParameter("photoreference", photoReference).build();
    }

    <T> void load(String url, final Class<T> type, final Response.Listener<T> listener) {
        // Package-private so GooglePlaceSearchApi can reuse it. MyLocalApplication.onCreate must
        // have run, as the queue comes from its instance.
        MyLocalApplication.getInstance().getRequestQueue().add(new StringRequest(url,
                new Response.Listener<String>() {
                    public void onResponse(String json) {
                        // A new Gson per answer maps JSON keys onto the model's fields by name or
                        // @SerializedName; keys with no matching field are dropped.
                        listener.onResponse(new Gson().fromJson(json, type));
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // The toast comes before the null callback, so the user sees why the
                        // listener got nothing.
                        Toast.makeText(context, VolleyErrorHelper.getMessage(error, context), Toast.LENGTH_LONG).show();
                        listener.onResponse(null);
                    }
                }));
    }
}
