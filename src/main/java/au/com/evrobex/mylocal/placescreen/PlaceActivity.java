/*
 * Shows one place in two tabs, a place-details fragment and a map fragment, with an optional
 * banner ad and screen tracking. The place and the coordinates come from the launching intent or,
 * after recreation, from the saved state, and are written back on each onSaveInstanceState.
 * onAttachFragment records which fragments are attached, and once both are and the pager adapter
 * exists, refreshScreen pushes the coordinates into the adapter, the place fragment and the map
 * fragment. A static flag set when the settings item is chosen makes later resumes refresh the
 * screen too.
 */
package au.com.evrobex.mylocal.placescreen;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.mylocal.MyLocalActivity;
import au.com.evrobex.mylocal.MyLocalApplication;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.Settings;
import au.com.evrobex.util.AppRater;
import au.com.evrobex.util.SlidingTabLayout;
import au.com.evrobex.util.TrackerName;
import au.com.evrobex.util.map.CustomMapFragment;
import au.com.evrobex.util.map.MapObject;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class PlaceActivity extends MyLocalActivity{
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private Menu optionsMenu;
	/**
	 * Set through setRefreshActionButtonState and read back in onPrepareOptionsMenu, which passes
	 * it to the same setter.
	 */
	private boolean currentlyMakingRequest = false;
	private Location gpsLocation;
	private double lat;
	private double lng;
	PlaceItem placeItem;
	/**
	 * The two attachment flags are set in onAttachFragment and cleared in onStop;
	 * refreshedScreenAfterFragmentsAttached is set whenever a refresh follows both attaching.
	 */
	private boolean mapAttached = false, placeAttached = false, refreshedScreenAfterFragmentsAttached = false;
	SlidingTabLayout mSlidingTabLayout;
	
	/**
	 * Static, so it is shared by every instance of this activity; in this class only onCreate
	 * clears it, so once the settings item sets it, each resume refreshes until some onCreate
	 * runs.
	 */
	private static boolean refreshScreenOnResume = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place);
		refreshScreenOnResume = false; //No extra refresh on resume right after the activity is created
		//App Rater
		try{
			if(Settings.SHOW_REVIEW_PROMPT){
				AppRater.app_launched(this);
			}
			
		}catch(Exception e){
			Log.e("going to launch app rater", "exception: " + e.getMessage());
		}				
		AdView bannerAdView = (AdView) this.findViewById(R.id.adView);
		if(Settings.SHOW_ADS){
			AdRequest.Builder adRequestBannerBuilder = Settings.getBuilderWithTestDevices();
			
			if(getLocation() != null){
				adRequestBannerBuilder.setLocation(getLocation());
			}
			
			AdRequest adRequestBanner = adRequestBannerBuilder.build();
			
			
			bannerAdView.loadAd(adRequestBanner);
		}else{
			bannerAdView.setVisibility(View.GONE);
		}
				
		//recover what we need from the intent saved at this activity's creation
		try{
			Intent intent = getIntent();
			
			placeItem = (PlaceItem)intent.getSerializableExtra(Settings.BUNDLE_NAME_PLACE);
			// The out-of-range defaults lie outside any valid latitude or longitude, so they mark a
			// coordinate that was not supplied.
			lat = intent.getDoubleExtra(Settings.BUNDLE_LAT, Settings.LAT_OUT_OF_RANGE);
			lng = intent.getDoubleExtra(Settings.BUNDLE_LNG, Settings.LNG_OUT_OF_RANGE);
			
		}catch(Exception e){			
			Log.d("error getting place", ": " + e.toString());
		}
		//Restore the place and coordinates from the saved state if there is one
		if(savedInstanceState != null){
			// A saved state overrides the intent values, and a coordinate missing from it falls
			// back to the out-of-range marker.
			placeItem = (PlaceItem)savedInstanceState.getSerializable(Settings.BUNDLE_NAME_PLACE);
			lat = savedInstanceState.getDouble(Settings.BUNDLE_LAT, Settings.LAT_OUT_OF_RANGE);
			lng = savedInstanceState.getDouble(Settings.BUNDLE_LNG, Settings.LNG_OUT_OF_RANGE);
		}
		
		// The geometry coordinates, name and vicinity are copied into the place's map fields so it
		// can be drawn as a marker once updateAdapter hands it to the map fragment.
		placeItem.setLat(placeItem.getGeometry().getLocation().getLat().floatValue());
		placeItem.setLng(placeItem.getGeometry().getLocation().getLng().floatValue());
		placeItem.setMarkerTitle(placeItem.getName());
		placeItem.setSnippet(placeItem.getVicinity());
		ActionBar actionBar = getSupportActionBar();
		
		if(placeItem != null){
			actionBar.setTitle(placeItem.getName());
		}
		
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), placeItem, lat, lng);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		// Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
		// it's PagerAdapter set.
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		// Two tabs, matching the place fragment at position 0 and the map fragment at position 1
		// that updateAdapter relies on.
		mSlidingTabLayout.setNumberOfTabs(2);
		mSlidingTabLayout.setViewPager(mViewPager);
		
				
		// Fragments restored during super.onCreate attach before the adapter exists, so
		// onAttachFragment skips their refresh; this check runs it once the adapter is set.
		if(!refreshedScreenAfterFragmentsAttached){
			if(allFragmentsAttached()){
				refreshedScreenAfterFragmentsAttached = true;
				refreshScreen();
			}
		}
		
	}

	@Override
    public void onResume() {
		super.onResume();
		if(Settings.TRACK_USER){
			Tracker t = ((MyLocalApplication)this.getApplication()).getTracker(
		    TrackerName.APP_TRACKER);

			// Set screen name.
			t.setScreenName("Place Screen");
	
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		}
		if(refreshScreenOnResume){
			refreshScreen();
		}
	}
	@Override
	public void onAttachFragment(Fragment fragment){
		super.onAttachFragment(fragment);
		
		if(fragment instanceof CustomMapFragment){
			mapAttached = true;
		}else if (fragment instanceof PlaceFragment){
			placeAttached = true;
		}
		
		//Refresh the screen once both fragments are attached and the adapter exists
		if(allFragmentsAttached()&&mSectionsPagerAdapter != null){
			refreshedScreenAfterFragmentsAttached = true;
			refreshScreen();
		}
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Save the place and coordinates
	    savedInstanceState.putSerializable(Settings.BUNDLE_NAME_PLACE, placeItem);
	    savedInstanceState.putDouble(Settings.BUNDLE_LAT, lat);
	    savedInstanceState.putDouble(Settings.BUNDLE_LNG, lng);
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        setRefreshActionButtonState(currentlyMakingRequest);
        return true; 
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = true;

	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	onBackPressed();
	    	break;
	    case R.id.action_settings:
	   	  	// No break: after setting the flag this case falls through to default, so the
	   	  	// superclass still handles the settings item.
	   	  	refreshScreenOnResume = true; // Refresh the screen when coming back from the settings
	    default:
	      retVal = super.onOptionsItemSelected(item);
	      break;
	    }
	    return retVal;
	}	

    public void setRefreshActionButtonState(boolean refreshing) {
    	currentlyMakingRequest = refreshing;
    }
    
	@Override
	protected void onStop(){
		super.onStop();
		// Cleared so that attachments after a restart are counted afresh before onAttachFragment
		// triggers the next refresh.
		mapAttached = false;
		placeAttached = false;
	}

    @Override
    public void onPause() {
        super.onPause();
    }
    

	
	public void refreshScreen(){
		// The refresh needs both coordinates; if either is still out of range, nothing is updated.
		if(lat != Settings.LAT_OUT_OF_RANGE&&lng != Settings.LNG_OUT_OF_RANGE){
			updateAdapter(lat, lng);
		}

	}

	private void updateAdapter(double lat, double lng){
		// The provider string only labels the Location; it carries just the latitude and longitude
		// set here.
		Location location = new Location("GPS");
		location.setLatitude(lat);
		location.setLongitude(lng);
		
		mSectionsPagerAdapter.setLat(lat);
		mSectionsPagerAdapter.setLng(lng);
		
		//Set necessary stuff on the place fragment
		PlaceFragment fragment = (PlaceFragment)mSectionsPagerAdapter.getItem(0);
		fragment.setUserLat(lat);
		fragment.setUserLng(lng);
		fragment.refreshPage();
		
		//Set necessary stuff on the map fragment
		CustomMapFragment mapFragment = (CustomMapFragment)mSectionsPagerAdapter.getItem(1);
		mapFragment.setUserLocation(location);
		// The map receives a single-element list holding only this place, built as an anonymous
		// ArrayList subclass.
		mapFragment.setMapObjects(new ArrayList<MapObject>(){{
					   add(placeItem);
					}});
		
		mapFragment.refreshCustomMap();
	
	}
	
	private boolean allFragmentsAttached(){
		return mapAttached&&placeAttached;
	}
}
