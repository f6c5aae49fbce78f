/*
 * Shares one web-service replacement, started on first use and pointed to before each test, a GPS
 * fix delivered through Robolectric's LocationManager shadow, and a loop that drives the main
 * looper until a condition holds. launchMainScreen, openPlacesForType and openPlaces chain these:
 * launch, fix, tap a type, then start the places screen and wait for its search to end. texts and
 * placeRows read back what the screens show.
 */
package au.com.evrobex.mylocal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.evrobex.api.model.places.PlaceTypeItem;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import webservice.PlacesWebService;

/**
 * What the tests share: the web-service replacement, a GPS fix, and waiting for the main looper.
 */
public abstract class AppTestSupport {

    /**
     * Static, so one server serves every test in the run; nothing here stops it.
     */
    private static PlacesWebService webService;

    @Before
    public void pointAppAtWebService() throws Exception {
        if (webService == null) {
            webService = PlacesWebService.start();
        }
        // Assigned before every test rather than once, so the app reaches this server whatever
        // Settings held before.
        Settings.WEB_SERVICE_BASE_URL = webService.getBaseUrl();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's GPS delivers a fix. */
    protected static void deliverFix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix carries the current time rather than 0.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Runs what the main looper has due, and the next frame's layout. */
    protected static void idle() {
        // Advances the looper's clock by 20 ms, so tasks posted with a delay up to that also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 10_000_000_000 ns is ten seconds; nanoTime is used as it is monotonic.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            // The real sleep gives work on other threads, such as web-service replies, time to
            // post results back to the main looper.
            Thread.sleep(10);
        }
    }

    /** Starts the main screen from the launcher and gives it a fix at the test location. */
    protected static ActivityController<? extends Activity> launchMainScreen() {
        // The launcher intent is resolved from the manifest, so whatever activity the app declares
        // as its entry is started.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                activityClass(launch), launch).setup();
        // The fix arrives only after setup has created, started and resumed the activity.
        deliverFix(Settings.TEST_LAT, Settings.TEST_LNG);
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the main screen, a tap on the place type of that name opens the places screen for it. */
    protected static PlacesActivity openPlacesForType(String typeName) throws Exception {
        Activity main = launchMainScreen().get();
        ListView allTypes = (ListView) main.findViewById(R.id.place_type_list);
        // Every row is scanned; if several share the name each is clicked, and only the next
        // started intent is used.
        for (int i = 0; i < allTypes.getCount(); i++) {
            if (((PlaceTypeItem) allTypes.getItemAtPosition(i)).getName().equals(typeName)) {
                // A null view with position and id both equal to the row index is what the item
                // click listener receives.
                allTypes.performItemClick(null, i, i);
            }
        }
        return openPlaces(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the places screen and waits until its search has ended. */
    protected static PlacesActivity openPlaces(Intent intent) throws Exception {
        final PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the list is either not visible or has at least one row.
                return places.findViewById(R.id.places_list).getVisibility() != View.VISIBLE
                        || ((ListView) places.findViewById(R.id.places_list)).getCount() > 0;
            }
        });
        return places;
    }

    /** Each row of the places list as "name, distance label". */
    protected static List<String> placeRows(Activity places) {
        ListView list = (ListView) places.findViewById(R.id.places_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.place_name)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.place_distance)).getText());
        }
        return rows;
    }

    /** The texts of the TextViews shown in a list's rows, or under a view, in order. */
    protected static List<String> texts(View view, int textViewId) {
        List<String> texts = new ArrayList<String>();
        // A view counts only if it has the id, is a TextView and isShown, which needs it and all
        // its ancestors visible, so hidden rows are skipped.
        if (view.getId() == textViewId && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first over children in order, so texts come out in the order of the view
                // tree.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), textViewId));
            }
        }
        return texts;
    }
}
