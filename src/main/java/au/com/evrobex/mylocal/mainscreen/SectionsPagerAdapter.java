package au.com.evrobex.mylocal.mainscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import au.com.evrobex.mylocal.R;

/**
 * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment
 * corresponding to one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    FragmentManager fm;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter registers each page under this tag. Looking it up first returns the
        // live fragment, so callers such as MainActivity act on what is displayed rather than a
        // fresh copy. R.id.pager must be the id of the ViewPager using this adapter.
        String name = makeFragmentName(R.id.pager, position);
        Fragment fragment = fm.findFragmentByTag(name);
        if (fragment == null) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                // Position 0 is "All" and position 1 is "Favourites". Any other position returns
                // null.
                case 0: {
                    fragment = PlaceTypeFragment.newInstance(PlaceTypeFragment.FILTER_TYPE_ALL);
                    break;
                }
                case 1: {
                    fragment = PlaceTypeFragment.newInstance(PlaceTypeFragment.FILTER_TYPE_FAV);
                    break;
                }
            }
        }
        return fragment;

    }

    /**
     * This must match the two cases in getItem and the tab count set in MainActivity.
     */
    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            // Initiate the 1st tab
            case 0:
                return "Place Types";

            // Initiate the 2nd tab
            case 1:
                return "Place Types";
        }
        return null;
    }
    
    /**
     * The page titles are identical for both tabs. These longer titles tell them apart.
     */
    public CharSequence getLongPageTitle(int position) {
        switch (position) {
            // Initiate the 1st tab
            case 0:
                return "All Place Types";

            // Initiate the 2nd tab
            case 1:
                return "Fav Place Types";
        }
        return null;
    }
    
    /**
     * 0 means no icon. Any position other than 0 gets the star, matching the icons array in
     * MainActivity.
     */
    public int getPageIcon(int position) {
        switch (position) {
            // Initiate the 1st tab
            case 0:
                return 0;

            // Every other tab
            default:
                return R.drawable.star_full;
        }
    }

    /**
     * Builds the tag under which a view pager fragment is registered in the fragment manager.
     */
    private static String makeFragmentName(int viewId, int index) {
        // For example, pager id 7 and page 1 give "android:switcher:7:1".
        return "android:switcher:" + viewId + ":" + index;
    }


}
