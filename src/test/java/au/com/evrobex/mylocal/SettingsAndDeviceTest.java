/*
 * Tests the settings screen and device conditions: search radius, sort order and distance unit, a
 * forced location fix, and searches while the network or GPS is off. A custom shadow replaces
 * Geocoder so that a reverse lookup returns one street line containing the queried coordinates,
 * which shows which fix was looked up. Device state is changed through Robolectric's shadows of
 * ConnectivityManager and LocationManager before the places activity is built, so the activity
 * sees that state during setup.
 */
package au.com.evrobex.mylocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import au.com.evrobex.mylocal.mainscreen.PlaceTypeSettings;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsAndDeviceTest.StreetGeocoder.class)
public class SettingsAndDeviceTest extends AppTestSupport {

    /** A geocoder that knows one street, at whatever point it is asked about. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
            Address address = new Address(Locale.getDefault());
            // Locale.ROOT keeps the decimal point a dot whatever the default locale. For -33.85,
            // 151.21 this gives "1 Fix Street (-33.850,151.210)".
            address.setAddressLine(0, String.format(Locale.ROOT, "1 Fix Street (%.3f,%.3f)", lat, lng));
            return Collections.singletonList(address);
        }
    }

    /**
     * Searches the view tree depth-first for a RadioButton whose label equals text exactly. It
     * returns null when none matches, so a wrong label ends in a NullPointerException at the
     * caller.
     */
    private static RadioButton choice(View view, String text) {
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) {
            return (RadioButton) view;
        }
        // The loop condition also guards the cast: a view that is not a ViewGroup ends the search
        // at that branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RadioButton found = choice(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void settingsChangeTheNextSearchsRadiusOrderAndUnit() throws Exception {
        launchMainScreen();
        Intent restaurants = new Intent();
        // The intent has no action and carries the place types as a string list under
        // bundle_place_types, listing restaurants.
        restaurants.putExtra("bundle_place_types", new java.util.ArrayList<String>(Arrays.asList("restaurant")));
        ActivityController<PlacesActivity> controller = Robolectric.buildActivity(PlacesActivity.class, restaurants).setup();
        final PlacesActivity places = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Six restaurants at the default settings, the same as the type search in
                // PlacesSearchTest.
                return placeRows(places).size() == 6;
            }
        });

        shadowOf(places).clickMenuItem(R.id.action_settings);
        // Clicking the menu item only records the intent, so the settings activity is built from
        // it by hand.
        Intent settingsIntent = shadowOf(places).getNextStartedActivity();
        assertEquals(PlaceTypeSettings.class.getName(), settingsIntent.getComponent().getClassName());
        // Pausing and stopping the places activity first lets the later restart and resume play
        // out as a return from settings, which must bring a search with the new choices.
        controller.pause().stop();
        Activity settings = Robolectric.buildActivity(PlaceTypeSettings.class, settingsIntent).setup().get();
        View screen = settings.findViewById(android.R.id.content);
        // The defaults are a 30 km radius, distance order and miles.
        assertTrue(choice(screen, "30 km").isChecked() && choice(screen, "Distance").isChecked()
                && choice(screen, "Miles").isChecked());
        choice(screen, "5 km").performClick();
        choice(screen, "Name").performClick();
        choice(screen, "Kilometres").performClick();
        settings.finish();

        controller.restart().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return placeRows(places).size() == 4;
            }
        });
        // At 5 km, Siam Thai (4.36 mi, about 7.0 km) and Mountain View (7.47 mi, about 12.0 km)
        // drop out. Riverside Thai at 0.25 mi now shows as 0.40 km, and the rows are in name
        // order.
        assertEquals(Arrays.asList("Bella Napoli Pizzeria, ~ 1.20 km", "Golden Dragon Restaurant, ~ 2.50 km",
                "Harbour Grill, ~ 4.20 km", "Riverside Thai Kitchen, ~ 0.40 km"), placeRows(places));
    }

    @Test
    public void forceUpdateTakesANewFixAndShowsItsAddress() throws Exception {
        MyLocalActivity main = (MyLocalActivity) launchMainScreen().get();
        // Before the forced update, the location is the fixed test position given by
        // Settings.TEST_LAT.
        assertEquals(Settings.TEST_LAT, main.getLocation().getLatitude(), 1e-5);
        shadowOf(main).clickMenuItem(R.id.force_gps);
        // The toast only announces the request; the location changes only once a fix arrives.
        assertEquals("Updating your current location...", ShadowToast.getTextOfLatestToast());

        // The new position comes in here, and its address lookup goes through StreetGeocoder.
        deliverFix(-33.85, 151.21);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast().startsWith("Address:");
            }
        });
        // The double space after "Address:" is part of the toast text as the app builds it.
        assertEquals("Address:  1 Fix Street (-33.850,151.210)", ShadowToast.getTextOfLatestToast());
        assertEquals(-33.85, main.getLocation().getLatitude(), 1e-5);
    }

    @Test
    public void noNetworkShowsItsDialogAndTheSearchWaitsForIt() throws Exception {
        launchMainScreen();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored later in the test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Null active network info stands for no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent search = new Intent(Intent.ACTION_SEARCH);
        search.putExtra(android.app.SearchManager.QUERY, "thai");
        ActivityController<PlacesActivity> controller = Robolectric.buildActivity(PlacesActivity.class, search).setup();
        idle();
        assertEquals("Internet is disabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // While offline no search runs, so the list stays empty.
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.places_list)).getCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, a pause and resume is what starts the search, and "thai" then
        // yields its two places.
        controller.pause().resume();
        final PlacesActivity places = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return placeRows(places).size() == 2;
            }
        });
    }

    @Test
    public void gpsOffShowsItsDialogAndNoSearchRuns() throws Exception {
        launchMainScreen();
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Intent search = new Intent(Intent.ACTION_SEARCH);
        search.putExtra(android.app.SearchManager.QUERY, "thai");
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, search).setup().get();
        // The sleep gives background work time to post before idling, so the empty-list check
        // below does not pass just because it runs too early.
        Thread.sleep(200);
        idle();

        assertEquals("GPS is disabled on your device. Would you like to enable it?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, ((ListView) places.findViewById(R.id.places_list)).getCount());
    }
}
