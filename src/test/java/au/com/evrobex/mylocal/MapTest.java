/*
 * Checks the map tab on the places and place screens: markers for the user's start and each place,
 * a marker tap that lists routes and draws the chosen one, a tap on Start that clears the
 * selection and frames the start, and, with Settings.USE_CLUSTERED_MAPS, near places grouped into
 * one marker that splits on tap. Each test waits on the looper with waitFor, since the map and
 * routes fill in only after web-service replies.
 */
package au.com.evrobex.mylocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.mylocal.placescreen.PlaceActivity;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    @After
    public void plainMap() {
        // Resets the shared static flag after each test, so a clustered test cannot leave later
        // tests on the clustered map.
        Settings.USE_CLUSTERED_MAPS = false;
    }

    /** The map tab's map fragment (the plain or the clustered one). */
    private static Fragment mapObjectsFragment(ActionBarActivity activity) {
        Fragment customMap = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // The tab's fragment hosts the map objects fragment in mapContainer, which in turn hosts
        // the SupportMapFragment in map_container.
        return customMap.getChildFragmentManager().findFragmentById(R.id.mapContainer);
    }

    /** Shows the map tab and waits until its map shows the given number of markers. */
    private static GoogleMap showMap(ActionBarActivity activity, final int markers) throws Exception {
        ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(1).performClick();
        final Fragment mapObjects = mapObjectsFragment(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment map = mapObjects.getChildFragmentManager().findFragmentById(R.id.map_container);
                // Both the map fragment and its markers appear only after loading, so both are
                // polled; waiting for an exact count avoids reading a half-filled map.
                return map != null && ((SupportMapFragment) map).getMap().getMarkers().size() == markers;
            }
        });
        return ((SupportMapFragment) mapObjects.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private static ListView waitForRoutes(final ActionBarActivity activity) throws Exception {
        final ListView routes = (ListView) activity.findViewById(R.id.route_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both tests expect two routes, so the wait ends once both rows are in the list.
                return routes.getCount() == 2;
            }
        });
        return routes;
    }

    @Test
    public void placesMapSelectsAPlaceListsAndDrawsItsRoutesAndOpensIt() throws Exception {
        PlacesActivity places = openPlacesForType("Cafe");
        GoogleMap map = showMap(places, 3);
        // Three markers: Start plus the two cafes.
        assertTrue(titles(map).containsAll(Arrays.asList("Start", "Olive Tree Cafe", "Morning Brew Coffee")));

        map.tapMarker(marker(map, "Olive Tree Cafe"));
        ListView routes = waitForRoutes(places);
        // Row 0 begins with the route summary and " - ", the format setDirectionRoutes builds.
        assertTrue(((TextView) routes.getAdapter().getView(0, null, routes)).getText().toString()
                .startsWith("North-south, then east-west - "));
        routes.performItemClick(null, 0, 0);
        assertEquals(2, map.getPolylines().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());

        // The place button appears once a place is selected and opens that place's screen with its
        // PlaceItem as the "place" extra.
        View placeButton = places.findViewById(R.id.place_button);
        assertTrue(placeButton.isShown());
        placeButton.performClick();
        Intent opened = shadowOf(places).getNextStartedActivity();
        assertEquals("Olive Tree Cafe", ((PlaceItem) opened.getSerializableExtra("place")).getName());

        // Tapping Start frames only the start point: both corners sit at the test coordinates, so
        // the bounds have zero height.
        map.tapMarker(marker(map, "Start"));
        LatLngBounds framed = map.getCamera().bounds;
        assertEquals(Settings.TEST_LAT, framed.southwest.latitude, 1e-5);
        assertEquals(Settings.TEST_LNG, framed.northeast.longitude, 1e-5);
        assertEquals(0, framed.northeast.latitude - framed.southwest.latitude, 1e-9);
        // The Start tap also clears the selection: no place button, no polylines, no route rows,
        // and the prompt from showSelectMarkerMessage.
        assertFalse(placeButton.isShown());
        assertEquals(0, map.getPolylines().size());
        assertEquals(0, routes.getCount());
        assertEquals("Pick a place on the map to see the routes to it",
                ((TextView) places.findViewById(R.id.route_message)).getText().toString());
    }

    @Test
    public void placeScreenMapSelectsItsOnePlaceAndListsItsRoutes() throws Exception {
        PlacesActivity places = openPlacesForType("Cafe");
        ListView list = (ListView) places.findViewById(R.id.places_list);
        // Opens the first cafe, whose map then shows Olive Tree Cafe.
        list.performItemClick(null, 0, 0);
        PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class,
                shadowOf(places).getNextStartedActivity()).setup().get();

        GoogleMap map = showMap(place, 2);
        assertEquals(Arrays.asList("Start", "Olive Tree Cafe"), titles(map));
        // The place screen lists routes to its one place without any marker tap.
        waitForRoutes(place);
    }

    @Test
    public void clusteredMapGroupsNearPlacesAndATapOnTheClusterZoomsIn() throws Exception {
        // Set before the screen opens so the map tab is built with the clustered fragment;
        // plainMap resets it.
        Settings.USE_CLUSTERED_MAPS = true;
        PlacesActivity places = openPlacesForType("Restaurant");
        GoogleMap map = showMap(places, 6);
        // Six markers: Start, one cluster of two near restaurants, and four single restaurants, in
        // the order cluster produced them.
        assertEquals(Arrays.asList("Start", "2 places", "Golden Dragon Restaurant", "Harbour Grill",
                "Siam Thai Restaurant", "Mountain View Diner"), titles(map));

        map.tapMarker(marker(map, "2 places"));
        // The tap splits the cluster into its two places, which take its place after Start, giving
        // seven markers.
        assertEquals(Arrays.asList("Start", "Riverside Thai Kitchen", "Bella Napoli Pizzeria",
                "Golden Dragon Restaurant", "Harbour Grill", "Siam Thai Restaurant", "Mountain View Diner"), titles(map));
    }
}
