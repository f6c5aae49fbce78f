/*
 * Drives the place screen through Robolectric. A tap on the first row of the restaurant list gives
 * the intent that builds PlaceActivity, and the tests check its title, text details, photo pager
 * and the rating prompt. Details and photos fill in later, so each check that depends on them
 * polls with waitFor instead of asserting at once. The rater test counts launches, moves the
 * stored first-launch time back three days so the prompt is due, and then checks that declining
 * stops it for good.
 */
package au.com.evrobex.mylocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.evrobex.mylocal.placescreen.PlaceActivity;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaceScreenTest extends AppTestSupport {

    /** From the places screen for restaurants, a tap on the nearest opens its place screen. */
    private static Intent tapNearestRestaurant() throws Exception {
        PlacesActivity places = openPlacesForType("Restaurant");
        ListView list = (ListView) places.findViewById(R.id.places_list);
        // Child 0 is the first row, and in the default distance order that is the nearest place.
        // Robolectric records an activity start without running it, so the intent is fetched from
        // the shadow instead.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return shadowOf(places).getNextStartedActivity();
    }

    @Test
    public void tapOnAPlaceOpensItsScreenWithDetailsAndPhotos() throws Exception {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // action bar and views exist before the asserts run.
        final PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, tapNearestRestaurant()).setup().get();
        assertEquals("Riverside Thai Kitchen", place.getSupportActionBar().getTitle());

        final TextView details = (TextView) place.findViewById(R.id.place_details);
        // The details text is filled in after the screen opens, so the test polls until it is
        // non-empty instead of reading it straight away.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getText().length() > 0;
            }
        });
        // The lines are name, address, phone, website, rating and distance. The distance is in
        // miles, the unit that starts checked in the settings.
        assertEquals("Riverside Thai Kitchen\n14 Station Street, Rhodes NSW, Australia\nPhone: (02) 9100 1000\n"
                + "Website: https://www.example.org/riverside-thai-kitchen\nRating: 4.5\nDistance: ~ 0.25 mi",
                details.getText().toString());

        final ViewPager photos = (ViewPager) place.findViewById(R.id.photos);
        // The page count is known before any image loads, so it is asserted at once; only the
        // bitmap needs polling.
        assertEquals(2, photos.getAdapter().getCount());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView photo = (ImageView) photos.getChildAt(0).findViewById(R.id.photo);
                // The check waits until page 0 holds a decoded bitmap of height 180 rather than
                // any other drawable.
                return photo.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 180;
            }
        });
        // instantiateItem builds page 1 directly, so its views can be read without swiping to it.
        // The credit text keeps its trailing space.
        View secondPhoto = (View) photos.getAdapter().instantiateItem(photos, 1);
        assertEquals("By Sam Rivera ", ((TextView) secondPhoto.findViewById(R.id.photo_text)).getText().toString());
    }

    /**
     * Each call builds a fresh activity and runs only its create step, which the rater test counts
     * as one launch.
     */
    private static void launchPlaceScreen(Intent intent) {
        Robolectric.buildActivity(PlaceActivity.class, intent).create();
        idle();
    }

    @Test
    public void raterAsksAfterEnoughLaunchesAndNeverAfterNoThanks() throws Exception {
        Intent intent = tapNearestRestaurant();
        // Clears dialogs left from earlier activities so that the null checks see only prompts
        // from these launches.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 6; i++) {
            launchPlaceScreen(intent);
        }
        // three days pass since the first launch
        SharedPreferences rater = app().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Subtracting 3 days (259,200,000 ms) from the stored value puts the first launch in the
        // past. The earlier null check shows that six launches alone did not bring the prompt.
        rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - Duration.ofDays(3).toMillis()).commit();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The seventh launch, now three days after the first, is the one that must bring the
        // prompt.
        launchPlaceScreen(intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Declining is simulated by clicking the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowAlertDialog.reset();

        // Ten more launches, well past the count that prompted before, must still show nothing
        // once the user has declined.
        for (int i = 0; i < 10; i++) {
            launchPlaceScreen(intent);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
