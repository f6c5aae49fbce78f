/*
 * Serves two pages to the place screen's ViewPager: the details fragment and a map fragment.
 * getItem first looks for a fragment the FragmentManager already holds under
 * FragmentPagerAdapter's own tag, so after a recreation the restored page is returned rather than
 * a new one. Lat and lng are used only when a new details page is made.
 */
package au.com.evrobex.mylocal.placescreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.util.map.CustomMapFragment;

/**
 * The two pages of the place screen: the place's details and the map.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    FragmentManager fm;
    PlaceItem placeItem;
    double lat;
    double lng;

    public SectionsPagerAdapter(FragmentManager fm, PlaceItem placeItem, double lat, double lng) {
        super(fm);
        this.fm = fm;
        this.placeItem = placeItem;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Returns the fragment the FragmentManager already holds under the pager's tag, as the other
     * pager adapters do.
     */
    @Override
    public Fragment getItem(int position) {
        // The tag has the form "android:switcher:<view id>:<position>", e.g. "android:switcher:" +
        // R.id.pager + ":1" for the map page; R.id.pager must be the ViewPager's id for a match.
        Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        if (fragment != null) {
            return fragment;
        } else if (position == 0) {
            return PlaceFragment.newInstance(placeItem, lat, lng);
        } else {
            return CustomMapFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Details" : "Map View";
    }

    /**
     * Affects only a details page created after this call; an existing PlaceFragment keeps its own
     * position until its own setters are used.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
