/*
 * Launches the main screen through AppTestSupport and prints, in order, the action bar title with
 * the activity class, web-service address and GPS fix; each tab's text with whether it carries a
 * left icon and is selected; then every row of the place-type list. It asserts nothing.
 */
package au.com.evrobex.mylocal;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does, from its launcher activity, under Robolectric, with a GPS fix at
 * Settings.TEST_LAT/TEST_LNG and the web-service replacement on 127.0.0.1, and prints what the
 * main screen shows. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Activity activity = launchMainScreen().get();
        System.out.println("== " + ((ActionBarActivity) activity).getSupportActionBar().getTitle()
                + " (" + activity.getClass().getSimpleName() + "), web service at " + Settings.WEB_SERVICE_BASE_URL
                + ", GPS fix " + Settings.TEST_LAT + "," + Settings.TEST_LNG);
        StringBuilder tabs = new StringBuilder("Tabs:");
        ViewGroup tabStrip = (ViewGroup) activity.findViewById(R.id.sliding_tabs);
        // Each tab's text is found by R.id.tabtext inside the tab, so tabs inflated from the
        // custom layout are expected rather than plain TextViews.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i).findViewById(R.id.tabtext);
            // Index 0 of getCompoundDrawables is the left drawable, where SlidingTabLayout puts a
            // tab's icon.
            tabs.append(" [").append(tab.getText()).append(tab.getCompoundDrawables()[0] != null ? " (star)" : "")
                    .append(tabStrip.getChildAt(i).isSelected() ? ", selected" : "").append("]");
        }
        System.out.println(tabs);
        ListView list = (ListView) activity.findViewById(R.id.place_type_list);
        ListAdapter adapter = list.getAdapter();
        System.out.println("All place types (" + adapter.getCount() + " rows):");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter, so rows not laid out on screen are printed
            // too.
            View row = adapter.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.place_name)).getText());
        }
    }
}
