/*
 * Hosts the two-tab place type screen. It loads a banner ad and, once, a full screen ad when ads
 * are enabled, then builds a view pager whose adapter supplies an "all" and a "favourites"
 * PlaceTypeFragment, and connects the sliding tabs to that pager. The fragments call back through
 * OnPlaceTypeFragmentListener. A tapped type opens PlacesActivity with its id, and a change to
 * favourites asks this activity to refresh one or both tab fragments, which it fetches again from
 * the pager adapter. A screen view is reported on each resume when tracking is enabled.
 */
package au.com.evrobex.mylocal.mainscreen;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import au.com.evrobex.mylocal.MyLocalActivity;
import au.com.evrobex.mylocal.MyLocalApplication;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.Settings;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;
import au.com.evrobex.util.SlidingTabLayout;
import au.com.evrobex.util.TrackerName;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.ArrayList;

public class MainActivity extends MyLocalActivity implements PlaceTypeFragment.OnPlaceTypeFragmentListener {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    SlidingTabLayout mSlidingTabLayout;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asks the location library for a location update now, as the screen opens.
        LocationLibrary.forceLocationUpdate(getApplicationContext());
        //////// To display the banner Ads - Start ///////////
        AdView bannerAdView = (AdView) findViewById(R.id.adView);
        // When ads are off, the banner is set to GONE so that it takes no layout space, rather
        // than only being hidden.
        if (Settings.SHOW_ADS) {
            AdRequest.Builder adRequestBannerBuilder = Settings.getBuilderWithTestDevices();
            // A location is attached only when one is known; with a null location the request goes
            // out without it.
            if(getLocation()!=null){
                adRequestBannerBuilder.setLocation(getLocation());
            }
            bannerAdView.loadAd(adRequestBannerBuilder.build());
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
        //////// To display the banner Ads - End ///////////

        //////// To display the full screen Ads - Start ///////////
        if (Settings.SHOW_ADS && !Settings.SHOWN_INTERSTITIAL_AD) {
            // The shared flag is set before the request is made, so later creations of this
            // activity skip the full screen ad even if this load fails or never shows.
            Settings.SHOWN_INTERSTITIAL_AD = true;
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest.Builder adRequestFullScreenBuilder = Settings.getBuilderWithTestDevices();
            if(getLocation()!=null){
                adRequestFullScreenBuilder.setLocation(getLocation());
            }
            interstitial.loadAd(adRequestFullScreenBuilder.build());
            // The ad is shown as soon as it finishes loading, wherever the user is in the screen
            // at that moment.
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    displayInterstitial();
                }
            });
        }
        //////// To display the full screen Ads - End ///////////

        // Set up the ViewPager with the sections adapter.
        MyLocalApplication.getInstance().getImageLoader();
        // The adapter looks up fragments under the pager's tag before creating any, so fragments
        // the fragment manager already holds are reused.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        //for "All" and "Favourites" tabs with corresponding tab icons
        Integer[] icons = {0, R.drawable.star_full};
        // Icons are given one per tab in page order, with 0 for the first tab and the full star
        // for the second; the tab count must match the adapter's two pages.
        mSlidingTabLayout.setCustomTabImageView(R.layout.tab_custom, R.id.tabtext, icons);
        mSlidingTabLayout.setNumberOfTabs(2);
        mSlidingTabLayout.setViewPager(mViewPager);
        
        // Set up the action bar.    
        final ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so each return to the screen reports a
        // view when tracking is on.
        if (Settings.TRACK_USER) {
            Tracker t = ((MyLocalApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
            t.setScreenName("Place Type Screen");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Wraps the chosen ids in a bundle under the shared key from Settings and starts
     * PlacesActivity with it, leaving this activity on the back stack.
     */
    @Override
    public void loadPlacesActivity(ArrayList<String> placeTypeIds) {
        // Show the Places list in an activity
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(Settings.BUNDLE_NAME_PLACE_TYPES, placeTypeIds);
        Intent intent = new Intent(this, PlacesActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void invalidatePlaceTypeFragment(int filterType) {
        // getItem returns the fragment already registered under the pager's tag when there is one,
        // so these are normally the live tab fragments rather than new ones.
        PlaceTypeFragment placeTypeAllFragment = (PlaceTypeFragment) mSectionsPagerAdapter.getItem(0);
        PlaceTypeFragment placeTypeFavFragment = (PlaceTypeFragment) mSectionsPagerAdapter.getItem(1);
        // Example: FILTER_TYPE_FAV (2) refreshes only the favourites tab, while any value other
        // than the two constants refreshes both tabs.
        switch (filterType) {
            case PlaceTypeFragment.FILTER_TYPE_ALL:
                invalidatePlaceTypeFragment(placeTypeAllFragment);
                break;
            case PlaceTypeFragment.FILTER_TYPE_FAV:
                invalidatePlaceTypeFragment(placeTypeFavFragment);
                break;
            default:
                invalidatePlaceTypeFragment(placeTypeAllFragment);
                invalidatePlaceTypeFragment(placeTypeFavFragment);
        }
    }

    /**
     * A null fragment is skipped rather than refreshed.
     */
    private void invalidatePlaceTypeFragment(PlaceTypeFragment fragment) {
        if (fragment != null) {
            fragment.invalidateList();
        }
    }

    /**
     * Shows the full screen ad only once it reports loaded; the ad listener set up in onCreate
     * calls this.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
