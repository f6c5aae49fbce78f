/*
 * Base activity that keeps the latest device location from the periodic broadcasts of the location
 * library. The receiver is registered in onResume and unregistered in onPause, so locationInfo
 * changes only while the activity is in the foreground. getLocation turns the cached coordinates
 * into a Location stored in a static field. The menu supplies a search widget, a settings screen
 * and a forced location update. A forced update sets showAddress, so the next broadcast starts
 * GetAddressTask, which reverse-geocodes the coordinates off the UI thread and shows the address
 * in a toast.
 */
package au.com.evrobex.mylocal;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import au.com.evrobex.mylocal.mainscreen.PlaceTypeSettings;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibraryConstants;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocalActivity extends ActionBarActivity {

    /**
     * Static, so the Location last built by getLocation is shared by every instance.
     */
    public static Location location;

    /**
     * Seeded in onCreate from the library's last known values and replaced on each broadcast.
     */
    protected LocationInfo locationInfo;
    /**
     * Set only by the force_gps menu item and cleared after the next broadcast, so each request
     * produces at most one address lookup.
     */
    protected boolean showAddress = false;

    protected BroadcastReceiver lftBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                // If reading or casting the extra fails, the exception is swallowed and the
                // previous locationInfo stays in use.
                locationInfo = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
            } catch (Exception e) {
            }

            if (showAddress) {
                // Latitude is passed first and longitude second, because doInBackground reads
                // args[0] as latitude and args[1] as longitude.
                new GetAddressTask().execute(locationInfo.lastLat, locationInfo.lastLong);
                showAddress = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Gives getLocation usable coordinates before the first broadcast arrives.
        locationInfo = new LocationInfo(getBaseContext());

        try {
            ActionBar actionBar =  getActionBar();
            if (actionBar != null) {
                // The up arrow's clicks arrive as android.R.id.home, which onOptionsItemSelected
                // handles by calling onBackPressed.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter lftIntentFilter = new IntentFilter(LocationLibraryConstants.getLocationChangedPeriodicBroadcastAction());
        try {
            // Paired with unregisterReceiver in onPause; each resume registers again.
            registerReceiver(lftBroadcastReceiver, lftIntentFilter);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(lftBroadcastReceiver);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        boolean result = true;
        try {
            // Runs after inflation because createSearchMenu looks up R.id.search in the inflated
            // menu. If it throws, result stays true and the menu is still shown.
            result = super.onCreateOptionsMenu(createSearchMenu(menu));
        } catch (Exception e) {}
        return result;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.force_gps:
                showAddress = true;
                // The new fix arrives later through lftBroadcastReceiver, which reads showAddress
                // at that point.
                LocationLibrary.forceLocationUpdate(this);
                Toast.makeText(this, "Updating your current location...", Toast.LENGTH_LONG).show();
                break;

            case R.id.action_settings:
                Intent preferencesIntent = new Intent(this, PlaceTypeSettings.class);
                startActivity(preferencesIntent);
                break;

            default:
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    protected Menu createSearchMenu(Menu menu) {
        // Config the search information
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Binds the search widget to the searchable configuration of this activity's own
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.WHITE);

        return menu;
    }

    /**
     * Builds the Location from the latest lastLat and lastLong on every call.
     */
    public Location getLocation() {
        if (locationInfo != null) {
            // A new Location with provider name "GPS" is built on each call and overwrites the
            // shared static field. If locationInfo is null, whatever the static field already
            // holds is returned, which may be null.
            location = new Location("GPS");
            location.setLatitude(locationInfo.lastLat);
            location.setLongitude(locationInfo.lastLong);
        }
        return location;
    }

    public class GetAddressTask extends AsyncTask<Double, String, String> {

        private String address = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Double... args) {
            double lat = args[0];
            double lng = args[1];

            String result = null;

            try {
                // Runs on the AsyncTask worker thread because the Geocoder lookup can block. Any
                // exception leaves result null.
                result = getAddressFromLocation(MyLocalActivity.this, lat, lng);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Show the address toast on the UI thread
            MyLocalActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    address = result;
                    // Neither null (an exception in doInBackground) nor "" (no match, or an
                    // IOException in getAddressFromLocation) produces a toast.
                    if (address != null && !address.isEmpty()) {
                        Toast.makeText(MyLocalActivity.this, "Address: " + address, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Joins every address line of the first match, each prefixed by a space. For example,
         * lines "1 Main St" and "Town" give " 1 Main St Town".
         */
        public String getAddressFromLocation(Context context, double lat, double lng) {
            String result = "";

            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Asks for at most one result, so only addresses.get(0) is ever read.
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // The loop bound is inclusive because getMaxAddressLineIndex returns the last
                    // valid index. When it returns -1 the loop body never runs and "" is returned.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        result += " " + address.getAddressLine(i);
                    }
                }
            } catch (IOException e) {
                // On an IOException, result is still "" and is returned as such.
                Log.e("tag", e.getMessage());
            }

            return result;
        }

    }

}
