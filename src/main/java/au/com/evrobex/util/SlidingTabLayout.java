/*
 * Builds one tab view per ViewPager page in setViewPager and keeps strip and pager in step both
 * ways: each tab's click listener sets the pager's current item, and a page-change listener on the
 * pager re-marks the tabs through markSelectedTab. setCustomTabImageView and setNumberOfTabs only
 * store settings, so they must be called before setViewPager to shape the tabs it builds.
 */
package au.com.evrobex.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The strip of tabs above a ViewPager: one tab per page, titled with the adapter's page title and
 * shown with its icon. A tap on a tab shows its page, and the tab of the page shown is marked.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * Background of unmarked tabs; markSelectedTab repaints every tab on each page change, so the
     * colours always follow the selection.
     */
    private static final int TAB_COLOUR = Color.rgb(33, 150, 243);
    private static final int SELECTED_TAB_COLOUR = Color.rgb(13, 71, 161);

    /**
     * Stays 0 until setCustomTabImageView is called; setViewPager takes 0 to mean building plain
     * TextView tabs instead of inflating a layout.
     */
    private int tabLayoutId;
    private int tabTextViewId;
    private Integer[] tabIcons;
    /**
     * -1 means no override, so setViewPager takes the adapter's page count; with 3 pages and
     * setNumberOfTabs(2), only two tabs are built.
     */
    private int numberOfTabs = -1;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Each tab is the given layout, its title in the given TextView and the icon of its position
     * beside it (0 for none).
     */
    public void setCustomTabImageView(int layoutResId, int textViewId, Integer[] icons) {
        tabLayoutId = layoutResId;
        tabTextViewId = textViewId;
        tabIcons = icons;
    }

    public void setNumberOfTabs(int numberOfTabs) {
        this.numberOfTabs = numberOfTabs;
    }

    public void setViewPager(ViewPager pager) {
        // Clearing first lets setViewPager run again without stacking a second set of tabs, which
        // would also shift the child indexes markSelectedTab compares with page positions.
        removeAllViews();
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        int count = numberOfTabs >= 0 ? numberOfTabs : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            TextView tabText;
            if (tabLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, this, false);
                tabText = (TextView) tab.findViewById(tabTextViewId);
            } else {
                // In a plain tab the TextView is both tab and title; width 0 with weight 1 splits
                // the strip evenly between the tabs.
                tab = tabText = new TextView(getContext());
                tab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                tabText.setGravity(android.view.Gravity.CENTER);
                tabText.setPadding(0, 24, 0, 24);
            }
            tabText.setText(adapter.getPageTitle(i));
            tabText.setTextColor(Color.WHITE);
            // Icons are optional per position: a shorter array or a 0 entry leaves that tab
            // without one, and an icon goes left of the text.
            if (tabIcons != null && i < tabIcons.length && tabIcons[i] != 0) {
                tabText.setCompoundDrawablesWithIntrinsicBounds(tabIcons[i], 0, 0, 0);
            }
            // Copied into a final local so each anonymous listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelectedTab(position);
            }
        });
        // Marks the tab of the page already shown, as the listener only fires on later changes.
        markSelectedTab(pager.getCurrentItem());
    }

    private void markSelectedTab(int position) {
        // Every child is set, so the previous tab is unmarked; a position past the last tab marks
        // none.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setBackgroundColor(i == position ? SELECTED_TAB_COLOUR : TAB_COLOUR);
        }
    }
}
