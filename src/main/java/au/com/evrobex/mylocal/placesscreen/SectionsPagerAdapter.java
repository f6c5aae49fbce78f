/*
 * Supplies two pager pages with tab titles: a place list at position 0 and a map at position 1.
 * Before creating a page it asks the fragment manager for one already attached under the pager's
 * tag, so existing pages are reused rather than duplicated.
 */
package au.com.evrobex.mylocal.placesscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import au.com.evrobex.mylocal.R;
import au.com.evrobex.util.map.CustomMapFragment;

import java.util.ArrayList;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one
 * of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    FragmentManager fm;
    ArrayList<String> placeTypes;

    public SectionsPagerAdapter(FragmentManager fm, ArrayList<String> placeTypes) {
        super(fm);
        this.fm = fm;
        this.placeTypes = placeTypes;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        // The tag format matches the one FragmentPagerAdapter gives fragments it adds to a pager
        // whose id is R.id.pager.
        String name = makeFragmentName(R.id.pager, position);
        fragment = fm.findFragmentByTag(name);
        if (fragment != null) {
            return fragment;
        } else {
            // Any position other than 0 yields a new map fragment.
            if (position == 0) // Places Fragment
                return PlacesFragment.newInstance(placeTypes, PlacesFragment.FILTER_TYPE_ALL);
            else

                // Map Fragment
                return CustomMapFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String titleString = null;
        switch (position) {
            case 0:
                titleString = "List View";
                break;
            case 1:
                titleString = "Map View";
                break;
        }

        // Positions outside 0 and 1 give a null title.
        return titleString;
    }

    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

}
