/*
 * Checks the places list screen against a known set of places. Type searches and text searches
 * both list places nearest first with a distance, the options menu re-sorts by name or rating, and
 * long presses toggle favourites. The helpers distanceColour, names and sortBy read rows back out
 * of the list adapter. Results arrive later, so checks that depend on them poll with waitFor. One
 * test points the static Settings.WEB_SERVICE_BASE_URL at a closed port so that the calls fail.
 */
package au.com.evrobex.mylocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlacesSearchTest extends AppTestSupport {

    private static int distanceColour(ListView list, int position) {
        // getView with a null convertView inflates a fresh row for that position, so a row's
        // colour can be read whether or not it is on screen. The cast assumes the background is a
        // plain ColorDrawable.
        View row = list.getAdapter().getView(position, null, list);
        return ((ColorDrawable) row.findViewById(R.id.place_distance).getBackground()).getColor();
    }

    @Test
    public void typeSearchListsThatTypeWithinTheRadiusNearestFirstInMiles() throws Exception {
        PlacesActivity places = openPlacesForType("Restaurant");

        assertEquals("Restaurant", places.getSupportActionBar().getTitle());
        // Six rows within the radius, ordered by distance. Each row reads the name, then "~" and
        // the distance in miles to two decimals.
        assertEquals(Arrays.asList("Riverside Thai Kitchen, ~ 0.25 mi", "Bella Napoli Pizzeria, ~ 0.74 mi",
                "Golden Dragon Restaurant, ~ 1.56 mi", "Harbour Grill, ~ 2.61 mi", "Siam Thai Restaurant, ~ 4.36 mi",
                "Mountain View Diner, ~ 7.47 mi"), placeRows(places));
        ListView list = (ListView) places.findViewById(R.id.places_list);
        // Rows 0 to 2 are not checked. The asserted colours move from green at 2.61 mi to orange
        // at 4.36 mi and red at 7.47 mi.
        assertEquals(Color.rgb(204, 255, 204), distanceColour(list, 3));
        assertEquals(Color.rgb(255, 229, 204), distanceColour(list, 4));
        assertEquals(Color.rgb(255, 204, 204), distanceColour(list, 5));
    }

    @Test
    public void textSearchListsThePlacesMatchingTheQuery() throws Exception {
        launchMainScreen();
        // the search view sends its query to the activity that the manifest names for searches
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app().getPackageName());
        assertEquals(PlacesActivity.class.getName(),
                app().getPackageManager().resolveActivity(search, 0).activityInfo.name);
        search.putExtra(SearchManager.QUERY, "thai");
        // The search intent is built directly rather than through the search view, with the query
        // under SearchManager.QUERY.
        ActivityController<PlacesActivity> controller = Robolectric.buildActivity(PlacesActivity.class, search).setup();
        final PlacesActivity places = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return placeRows(places).size() == 2;
            }
        });
        // "thai" matches the two places with Thai in their name, still in distance order.
        assertEquals(Arrays.asList("Riverside Thai Kitchen, ~ 0.25 mi", "Siam Thai Restaurant, ~ 4.36 mi"),
                placeRows(places));

        // being single-top, the open places screen gets the next search as a new intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                app().getPackageManager().resolveActivity(search, 0).activityInfo.launchMode);
        // newIntent delivers the second query to the same activity instance, as a single-top
        // launch would. The list must then hold only the grill.
        controller.newIntent(new Intent(search).putExtra(SearchManager.QUERY, "grill"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the names are compared, so the test checks that the new result replaces the
                // previous two rows, not the new row's distance text.
                return names(places).equals(Arrays.asList("Harbour Grill"));
            }
        });
    }

    private static java.util.List<String> names(PlacesActivity places) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (String row : placeRows(places)) {
            // Cuts each row at ", ~", so "Harbour Grill, ~ 2.61 mi" becomes "Harbour Grill". A row
            // without that marker would make substring throw, because indexOf gives -1.
            names.add(row.substring(0, row.indexOf(", ~")));
        }
        return names;
    }

    /**
     * Picks a menu item through the activity shadow, then waits until the given name heads the
     * list, since the new order only shows once the list updates. If that name already heads the
     * list, the wait ends at once.
     */
    private static void sortBy(final PlacesActivity places, int menuItemId, final String first) throws Exception {
        shadowOf(places).clickMenuItem(menuItemId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(places).get(0).equals(first);
            }
        });
    }

    @Test
    public void sortMenuReordersByNameThenRating() throws Exception {
        PlacesActivity places = openPlacesForType("Restaurant");

        sortBy(places, R.id.menuSortName, "Bella Napoli Pizzeria");
        // Name order is alphabetical, A to Z.
        assertEquals(Arrays.asList("Bella Napoli Pizzeria", "Golden Dragon Restaurant", "Harbour Grill",
                "Mountain View Diner", "Riverside Thai Kitchen", "Siam Thai Restaurant"), names(places));

        sortBy(places, R.id.menuSortRating, "Harbour Grill");
        // Highest rated first. Riverside Thai Kitchen, rated 4.5 on its place screen, comes
        // second.
        assertEquals(Arrays.asList("Harbour Grill", "Riverside Thai Kitchen", "Siam Thai Restaurant",
                "Bella Napoli Pizzeria", "Golden Dragon Restaurant", "Mountain View Diner"), names(places));
    }

    @Test
    public void ratingSortPutsAPlaceWithoutARatingLastAndShowsItNoStars() throws Exception {
        PlacesActivity places = openPlacesForType("Cafe");
        // Two cafes in the default distance order, with Olive Tree Cafe the nearer.
        assertEquals(Arrays.asList("Olive Tree Cafe", "Morning Brew Coffee"), names(places));

        // Olive Tree Cafe already heads the list, so this wait ends at once. The next assert
        // carries the check that the unrated Morning Brew Coffee stays last.
        sortBy(places, R.id.menuSortRating, "Olive Tree Cafe");
        assertEquals(Arrays.asList("Olive Tree Cafe", "Morning Brew Coffee"), names(places));
        ListView list = (ListView) places.findViewById(R.id.places_list);
        // For the unrated place the first star is GONE, not shown as an empty star.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.star1).getVisibility());
    }

    @Test
    public void aSearchWithNoResultShowsTheNoResultsText() throws Exception {
        PlacesActivity places = openPlacesForType("Zoo");

        // A type with no places leaves the list empty, so its empty view must be visible with the
        // hint text.
        TextView empty = (TextView) places.findViewById(R.id.empty);
        assertTrue(empty.isShown());
        assertEquals("No results were found - try increasing the Search Radius in the Settings", empty.getText());
    }

    @Test
    public void aFailedCallShowsTheNetworkErrorMessage() throws Exception {
        launchMainScreen();
        // Binding port 0 gets a free port from the system. Closing it straight away leaves a port
        // with no listener, so connections to it are refused quickly instead of timing out.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        Settings.WEB_SERVICE_BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/maps/api/";
        Intent search = new Intent(Intent.ACTION_SEARCH);
        search.putExtra(SearchManager.QUERY, "thai");
        final PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, search).setup().get();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Null is ruled out first, because no toast may have been shown yet when polling
                // starts.
                return ShadowToast.getTextOfLatestToast() != null
                        && ShadowToast.getTextOfLatestToast().equals(app().getString(R.string.networking_error));
            }
        });
        // once both calls have failed, the loading dialog goes and the no-results text shows
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return places.findViewById(R.id.empty).isShown();
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressAddsThenRemovesAFavouritePlace() throws Exception {
        PlacesActivity places = openPlacesForType("Restaurant");
        ListView list = (ListView) places.findViewById(R.id.places_list);

        // The listener is called directly, not through a touch, with a null view. Position 1 is
        // Bella Napoli Pizzeria, second by distance.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("Added Bella Napoli Pizzeria To Favourites", ShadowToast.getTextOfLatestToast());
        // The first entry in the stored favourites list has the id of the row that was added.
        assertEquals("place-02", Settings.getPlacesList(app()).get(0).getId());
        assertTrue(Settings.isInPlaceList(app(), (PlaceItem) list.getItemAtPosition(1)));

        // A second long press on the same row removes the place, so the gesture toggles.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("Removed Bella Napoli Pizzeria From Favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.isInPlaceList(app(), (PlaceItem) list.getItemAtPosition(1)));
    }
}
