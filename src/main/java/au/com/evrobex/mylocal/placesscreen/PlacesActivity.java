/*
 * Shows nearby places for a search query or a set of place types in a two-tab pager, a list and a
 * map, fed by a place search that may run at two radii. Location broadcasts, new intents, resuming
 * and fragment attachment all lead to refreshGPS, which checks connectivity and then calls
 * getPlaces to clear the result set and start one or two searches. Each search response goes
 * through setPlaces, which merges results into a shared set, fills in display and distance fields,
 * sorts and trims them, and pushes them to both tabs only when the last expected response arrives.
 * Sort menu items store the chosen order in shared preferences and search again.
 */
package au.com.evrobex.mylocal.placesscreen;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import au.com.evrobex.api.GooglePlaceSearchApi;
import au.com.evrobex.api.model.places.PlaceType;
import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.api.model.places.search.PlaceItemComparator;
import au.com.evrobex.mylocal.MyLocalActivity;
import au.com.evrobex.mylocal.MyLocalApplication;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.Settings;
import au.com.evrobex.mylocal.placescreen.PlaceActivity;
import au.com.evrobex.util.AlertDialogManager;
import au.com.evrobex.util.SlidingTabLayout;
import au.com.evrobex.util.TrackerName;
import au.com.evrobex.util.map.CustomMapFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * An activity showing nearby Places in two tabs: a list and a map. Selecting a place
 * in the list leads to a {@link PlaceActivity} showing its details.
 * <p>
 * This activity implements the required
 * {@link PlacesFragment.OnPlacesFragmentListener} interface
 * to listen for item selections.
 */
public class PlacesActivity extends MyLocalActivity
        implements PlacesFragment.OnPlacesFragmentListener {

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Set once a refresh has been triggered because both tabs are attached; onCreate reads it so
     * it doesn't refresh a second time.
     */
    private boolean refreshedScreenAfterFragmentsAttached = false;
    /**
     * Set by onAttachFragment and cleared in onStop; together with placesAttached, true means both
     * the map and list fragments are present.
     */
    private boolean mapAttached = false;
    private boolean placesAttached = false;
    /**
     * Responses received since the last getPlaces; setPlaces compares it with
     * numberOfCallsNeedToBeMade so the UI updates only after the final response.
     */
    private int numberOfCallsMade = 0;
    private int numberOfCallsNeedToBeMade = 0;
    /**
     * Free-text query from an ACTION_SEARCH intent; when non-empty it takes priority over
     * placeTypes in getPlaces.
     */
    private String queryString;
    private ArrayList<String> placeTypes;
    SlidingTabLayout mSlidingTabLayout;
    /**
     * Accumulates results across both radius searches so a place returned by both is kept once, as
     * far as PlaceItem equality allows; cleared at the start of each getPlaces.
     */
    private HashSet<PlaceItem> placesSet = new HashSet<>();
    /**
     * Set when a refresh couldn't run or the settings screen was opened, so onResume tries again.
     */
    private boolean refreshGPSOnResume = false;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_places);

        // Location data exists but nothing has been received yet, so a fix is requested up front.
        if(locationInfo != null && !locationInfo.anyLocationDataReceived()){
            LocationLibrary.forceLocationUpdate(PlacesActivity.this);
            Toast.makeText(PlacesActivity.this, "We are updating your current location.", Toast.LENGTH_LONG).show();
        }

        AdView bannerAdView = (AdView)findViewById(R.id.adView);
        if(Settings.SHOW_ADS) {
            AdRequest.Builder adRequestBannerBuilder = Settings.getBuilderWithTestDevices();

            if (getLocation() != null) {
                adRequestBannerBuilder.setLocation(getLocation());
            }

            bannerAdView.loadAd(adRequestBannerBuilder.build());
        } else{
            bannerAdView.setVisibility(View.GONE);
        }

        this.dialog = AlertDialogManager.buildLoadingMessage(this, "","Loading ....",true);

        // On each location broadcast, stores the new fix, runs the one-off address lookup if the
        // force-GPS menu item asked for it, then reloads places for the new position. If reading
        // the extra throws, the previous locationInfo is kept.
        lftBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    locationInfo = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
                }catch(Exception e){}

                if(showAddress){
                    new GetAddressTask().execute(locationInfo.lastLat, locationInfo.lastLong);
                    // Cleared so the address lookup runs only for the first fix after the request.
                    showAddress = false;
                }

                refreshGPS();
            }
        };

        try {
            placeTypes = getIntent().getExtras().getStringArrayList(Settings.BUNDLE_NAME_PLACE_TYPES);
        } catch (Exception e) { }

        // A saved state overrides the intent's place types, so after recreation the types stored
        // by onSaveInstanceState are used.
        if (savedInstanceState != null) {
            placeTypes = savedInstanceState.getStringArrayList(Settings.BUNDLE_NAME_PLACE_TYPES);
        }

        ActionBar actionBar = getSupportActionBar();

        try {
            // Get the intent, verify the action and get the query
            handleIntent(getIntent());

            if (placeTypes != null) {
                for(String placeTypeId : placeTypes ) {
                    // With several types each iteration overwrites the title, so the last type's
                    // name is the one shown.
                    actionBar.setTitle(PlaceType.ITEM_MAP.get(placeTypeId).getName());
                }
            }

            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {}

        // Create the adapter that will return a fragment for each of the main sections
        // of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), placeTypes);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setNumberOfTabs(2);
        mSlidingTabLayout.setViewPager(mViewPager);

        // When fragments are restored during super.onCreate, onAttachFragment sees a null adapter
        // and skips the refresh; this check covers that case once the adapter exists.
        if(!refreshedScreenAfterFragmentsAttached) {
            if(allFragmentsAttached()) {
                refreshedScreenAfterFragmentsAttached = true;
                refreshGPS();
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if(fragment instanceof CustomMapFragment){
            mapAttached = true;
        } else if(fragment instanceof PlacesFragment){
            placesAttached = true;
        }

        // Refreshes only when both tabs exist and the adapter is built, because setPlaces reads
        // its fragments from the adapter.
        if(mapAttached && placesAttached){
            if(mSectionsPagerAdapter != null ) {
                refreshedScreenAfterFragmentsAttached = true;
                refreshGPS();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Takes the new query from a repeated search and reloads; placeTypes stay as they were.
        handleIntent(intent);
        refreshGPS();
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            queryString = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the place types across recreation; queryString is not saved and is read again from
        // the intent.
        savedInstanceState.putStringArrayList(Settings.BUNDLE_NAME_PLACE_TYPES, placeTypes);
    }

    /**
     * Starts a fresh search. Example: with the default radius of 30000, which exceeds 3000, two
     * searches run, one at 3000 and one at 30000, and the expected total becomes 2; with a radius
     * of 2000 only one search runs and the total stays 1. If no location is known, a fix is forced
     * instead and no search starts.
     */
    private void getPlaces() {
        if(placesSet != null) placesSet.clear();
        numberOfCallsMade = 0;
        numberOfCallsNeedToBeMade = 1;

        if(locationInfo != null) {

            GooglePlaceSearchApi placeSearchApi = new GooglePlaceSearchApi(this);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Radius from preferences, default 30000; the extra 3000 search runs only when the
            // user's radius is larger.
            int userSelectedRadius =  sharedPref.getInt("searchRadius", 30000);
            int nearByRadius = 3000;

            // A non-empty query wins; place types are used only when there is none.
            if(queryString != null && !queryString.equals("")){

                // On any search keep showing the alert dialog until the results show
                if( dialog != null ) AlertDialogManager.showLoadingMessage(dialog);

                if (userSelectedRadius > nearByRadius) {
                    numberOfCallsNeedToBeMade++;
                    placeSearchApi.loadApi(locationInfo.lastLat, locationInfo.lastLong, nearByRadius, queryString);
                }

                placeSearchApi.loadApi(locationInfo.lastLat, locationInfo.lastLong, userSelectedRadius, queryString);

            } else{

                if(placeTypes != null && placeTypes.size() > 0){

                    // On any search keep showing the alert dialog until the results show
                    if( dialog != null ) AlertDialogManager.showLoadingMessage(dialog);

                    if (userSelectedRadius > nearByRadius) {
                        numberOfCallsNeedToBeMade++;
                        placeSearchApi.loadApi(locationInfo.lastLat, locationInfo.lastLong, nearByRadius, placeTypes);
                    }

                    placeSearchApi.loadApi(locationInfo.lastLat, locationInfo.lastLong, userSelectedRadius, placeTypes);
                } else{
                    Log.e("error","I have no idea what type of place search you want to make");
                }
            }
        } else{
            // No search runs without a location; the broadcast receiver calls refreshGPS again
            // when a fix arrives.
            LocationLibrary.forceLocationUpdate(PlacesActivity.this);
            Toast.makeText(this, "Please wait - we are updating your current location for the first time.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every callback counts toward the total, including a null list. A null list adds nothing, but
     * as the last expected callback it still updates the UI.
     */
    public synchronized void setPlaces(List<PlaceItem> places){
        // Synchronized on the activity so concurrent responses can't interleave updates to the
        // count or the set.
        numberOfCallsMade = numberOfCallsMade + 1;
        if(places == null) places = new ArrayList<PlaceItem>();
        if(places != null){
            placesSet.addAll(places);
            List<PlaceItem> allPlacesInSet = new ArrayList<PlaceItem>(placesSet);

            // Works on a copy of the whole set, so each response re-sorts everything received so
            // far, not just its own items.
            allPlacesInSet = placeListToMapObjectList(allPlacesInSet);

            // Keeps the first 25 in the chosen order; for example, 40 places sorted by distance
            // leave the 25 nearest.
            if(allPlacesInSet.size() > 25){
                allPlacesInSet = new ArrayList<PlaceItem>(allPlacesInSet.subList(0,25));
            }

            PlacesFragment fragment = (PlacesFragment) mSectionsPagerAdapter.getItem(0);

            // Earlier responses only add to the set; the screen changes once, after the last
            // expected response. Example: with two searches, the first response stores its places
            // and returns, and the second merges its own and then updates both tabs.
            if(numberOfCallsMade == numberOfCallsNeedToBeMade){
                // Hides the loading dialog shown in getPlaces.
                setRefreshActionButtonState(false);

                if(allPlacesInSet == null || allPlacesInSet.size() == 0){

                    fragment.showNoResultsMessage(null);
                } else {

                    fragment.hideNoResultsMessage();

                    // Refresh the list
                    fragment.refreshList(allPlacesInSet);

                    // Refresh the map
                    CustomMapFragment mapFragment = (CustomMapFragment) mSectionsPagerAdapter.getItem(1);
                    // The map is updated only if the map fragment is present, a location is known
                    // and the incoming list is an ArrayList; it receives the trimmed, sorted list
                    // and the current fix.
                    if (mapFragment != null && locationInfo != null && places instanceof ArrayList) {
                        mapFragment.setMapObjects((ArrayList) allPlacesInSet);
                        mapFragment.setUserLocation(getLastKnownLocation());
                        mapFragment.refreshCustomMap();
                    }
                }
            }

        }
    }

    /**
     * Callback method from {@link PlacesFragment.OnPlacesFragmentListener}
     * indicating that the given place was selected.
     */
    @Override
    public void loadPlaceActivity(PlaceItem place) {
        // Passes the place and the current coordinates to the detail screen; if locationInfo is
        // null the dereference throws and is swallowed, so nothing opens.
        Intent intent = new Intent(this, PlaceActivity.class);
        try {
            intent.putExtra(Settings.BUNDLE_NAME_PLACE, place);
            intent.putExtra(Settings.BUNDLE_LAT, locationInfo.lastLat);
            intent.putExtra(Settings.BUNDLE_LNG, locationInfo.lastLong);
            startActivity(intent);
        }catch(Exception e){ }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(Settings.TRACK_USER) {
            // Get tracker.
            Tracker t = ((MyLocalApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("Places Screen");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }

        // Retries a refresh that was deferred, or requested before going to settings.
        if(refreshGPSOnResume) refreshGPS();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flags means the attach-triggered refresh fires again only after both
        // fragments report attachment anew.
        mapAttached = false;
        placesAttached = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // hide Progress dialog..
        if( dialog != null ) AlertDialogManager.hideLoadingMessage(dialog);
    }

    /**
     * Whether a place search is currently in progress.
     */
    private boolean currentlyMakingRequest = false;

    /**
     * Passing false hides the loading dialog; the flag records whether a search is running.
     */
    public void setRefreshActionButtonState(boolean refreshing) {

        if( !refreshing && dialog != null ) {
            AlertDialogManager.hideLoadingMessage(dialog);
        }

        currentlyMakingRequest = refreshing;
    }

    private void refreshGPS(){
        try {

            // Searches only when the internet, Play services and GPS checks all pass; otherwise it
            // flags a retry for onResume and hides the dialog. Exceptions are swallowed, leaving
            // the screen unchanged.
            if (Settings.checkInternet(this) && Settings.checkPlayServices(this) && Settings.checkGPS(this)) {
                getPlaces();
            } else {
                refreshGPSOnResume = true;
                setRefreshActionButtonState(false);
            }
        }catch(Exception e){}
    }

    private boolean allFragmentsAttached(){
        return (mapAttached && placesAttached);
    }

    /**
     * Mutates each item in place: it copies coordinates from the geometry into float fields, sets
     * snippet and marker title for the map, and stores the distance in metres from the last known
     * location. It then sorts the same list by the saved order and returns it; "relevance" or any
     * unknown value leaves the received order.
     */
    public List<PlaceItem> placeListToMapObjectList(List<PlaceItem> places){
        //make sure we have the displayed fields that are needed, such as the placeitem mapobject
        for(PlaceItem placeItem : places){
            placeItem.setLat(placeItem.getGeometry().getLocation().getLat().floatValue());
            placeItem.setLng(placeItem.getGeometry().getLocation().getLng().floatValue());
            placeItem.setSnippet(placeItem.getVicinity());
            placeItem.setMarkerTitle(placeItem.getName());

            // Set the distance away meta data
            Location endLocation = new Location("GPS");
            endLocation.setLatitude(placeItem.getLat());
            endLocation.setLongitude(placeItem.getLng());
            // With no location, getLastKnownLocation gives 0,0, so distances are measured from
            // that point.
            placeItem.setDistanceAway(getLastKnownLocation().distanceTo(endLocation));
        }

        // Sort the list by the chosen sort type
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sortType = sharedPref.getString("sortType", "distance");

        if (sortType.equals("distance")){
            Collections.sort(places, new PlaceItemComparator(PlaceItemComparator.Order.Distance));
        } else if( sortType.equals("name")){
            Collections.sort(places, new PlaceItemComparator(PlaceItemComparator.Order.Name));
        } else if(sortType.equals("rating")){
            Collections.sort(places, new PlaceItemComparator(PlaceItemComparator.Order.Rating));
        } else if (sortType.equals("relevance")){
            //results keep the order they were received in
        }
        return places;
    }

    /**
     * Returns a new Location on each call, built from the last fix; without one, its latitude and
     * longitude stay 0.
     */
    public Location getLastKnownLocation(){
        Location l = new Location("GPS");
        if(locationInfo != null){
            l.setLatitude(locationInfo.lastLat);
            l.setLongitude(locationInfo.lastLong);
        }
        return l;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.places, menu);
        // Defaults to true so the inflated menu still shows if the superclass call throws.
        boolean createOptionsMenu = true;
        try{
            createOptionsMenu = super.onCreateOptionsMenu(menu);
        } catch(Exception e){}
        return createOptionsMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean matchesOption = true;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = sharedPref.edit();

        switch (item.getItemId()) {
            // Sets the retry flag, then falls through to default so the superclass handles the
            // settings action.
            case R.id.action_settings:
                //will check if needs to refresh when it previously went into the settings.
                refreshGPSOnResume = true;
            default:
                matchesOption = super.onOptionsItemSelected(item);
                break;

            case R.id.force_gps:
                LocationLibrary.forceLocationUpdate(PlacesActivity.this);
                Toast.makeText(this, "Updating your current location...", Toast.LENGTH_LONG).show();
                // Makes the next location broadcast run the address lookup.
                showAddress = true;
            break;

            // store the sort type and reload the places.
            case R.id.menuSortName:

               try{
                   // commit writes synchronously, so placeListToMapObjectList already reads the
                   // new sort type when the reload's results arrive.
                   prefEditor.putString("sortType", "name");
                   prefEditor.commit();
                   getPlaces();
               } catch (Exception e){ }
            break;

            case R.id.menuSortDistance:

                try{
                    prefEditor.putString("sortType", "distance");
                    prefEditor.commit();
                    getPlaces();
                }catch (Exception e) { }
            break;

            case R.id.menuSortRating:

                try{
                    prefEditor.putString("sortType", "rating");
                    prefEditor.commit();
                    getPlaces();
                } catch (Exception e) { }
            break;

            case R.id.menuSortRelevance:

                try{
                    prefEditor.putString("sortType", "relevance");
                    prefEditor.commit();
                    getPlaces();
                } catch (Exception e){ }
            break;

        }

        return matchesOption;
    }

}
