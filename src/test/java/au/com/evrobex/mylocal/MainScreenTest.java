/*
 * Drives the main screen as a user would: the launcher opens MainActivity with the place types
 * listed and the options menu set up, the tab strip and long presses add and remove a favourite
 * type, and a tap on a type starts the places screen with that type's key. Tab pages are reached
 * through the fragment tags FragmentPagerAdapter assigns.
 */
package au.com.evrobex.mylocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.evrobex.mylocal.mainscreen.MainActivity;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    private static View tabPage(ActionBarActivity activity, int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so the page is found without going through the adapter.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly, as a long press would, then idles so the toast and list
        // updates run.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    @Test
    public void launcherStartsMainActivityListingThePlaceTypes() throws Exception {
        ActionBarActivity activity = (ActionBarActivity) launchMainScreen().get();
        assertTrue(activity instanceof MainActivity);

        // Page 0 lists every place type; only its first three rows are compared.
        ListView allTypes = (ListView) tabPage(activity, 0).findViewById(R.id.place_type_list);
        assertTrue(allTypes.isShown());
        assertEquals(Arrays.asList("Accounting", "Airport", "Amusement Park"),
                texts(allTypes, R.id.place_name).subList(0, 3));

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(MenuItemCompat.getActionView(menu.findItem(R.id.search)) instanceof SearchView);
        assertEquals("Update my location", menu.findItem(R.id.force_gps).getTitle());
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
    }

    @Test
    public void starTabShowsFavouritesAndLongPressAddsThenRemovesAType() throws Exception {
        ActionBarActivity activity = (ActionBarActivity) launchMainScreen().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.sliding_tabs);
        // Tab 1 is the favourites page; the click goes through SlidingTabLayout's listener to the
        // pager.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        View favourites = tabPage(activity, 1);
        // With no favourites yet, the empty view is shown.
        assertTrue(favourites.findViewById(R.id.empty).isShown());

        ListView allTypes = (ListView) tabPage(activity, 0).findViewById(R.id.place_type_list);
        // Row 8 of the full list is Bar, as the toast confirms.
        longPress(allTypes, 8);
        assertEquals("Bar has been added to favourites", ShadowToast.getTextOfLatestToast());
        ListView favouriteTypes = (ListView) favourites.findViewById(R.id.place_type_list);
        assertFalse(favourites.findViewById(R.id.empty).isShown());
        assertEquals(Arrays.asList("Bar"), texts(favouriteTypes, R.id.place_name));

        // Position 0 is the only favourite, Bar; removing it brings the empty view back.
        longPress(favouriteTypes, 0);
        assertEquals("Bar has been removed from favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(favourites.findViewById(R.id.empty).isShown());
    }

    @Test
    public void tapOnATypeOpensPlacesActivityForIt() throws Exception {
        ActionBarActivity activity = (ActionBarActivity) launchMainScreen().get();
        ListView allTypes = (ListView) tabPage(activity, 0).findViewById(R.id.place_type_list);
        // Row 1 is Airport, and the started intent carries its lowercase type key in a list under
        // "bundle_place_types".
        allTypes.performItemClick(allTypes.getChildAt(1), 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("airport"), started.getStringArrayListExtra("bundle_place_types"));
    }
}
