/*
 * Builds its whole screen in code: three titled radio groups stacked in a scrolling vertical
 * layout. Each addChoices call gets the labels, the index of the stored value and a Chosen
 * callback that writes the picked index back under its key. Positions tie the label arrays to
 * RADII, SORT_TYPES and DISTANCE_TYPES, so each label must sit at the same index as its stored
 * value.
 */
package au.com.evrobex.mylocal.mainscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Settings of the places searches, in the default SharedPreferences: "searchRadius" (an int, in
 * metres), "sortType" and "distanceType". Each choice is stored as soon as it is made.
 */
public class PlaceTypeSettings extends ActionBarActivity {

    /**
     * Stored values in metres, in label order; a stored radius missing from this list leaves no
     * button checked.
     */
    private static final Integer[] RADII = {1000, 2000, 5000, 10000, 20000, 30000, 50000};
    private static final String[] SORT_TYPES = {"distance", "name", "rating", "relevance"};
    private static final String[] DISTANCE_TYPES = {"mi", "km"};

    private SharedPreferences preferences;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 16, 32, 16);

        String[] radiusNames = new String[RADII.length];
        for (int i = 0; i < RADII.length; i++) {
            // Integer division gives whole kilometres: 30000 becomes "30 km".
            radiusNames[i] = (RADII[i] / 1000) + " km";
        }
        // With nothing stored, the default 30000 is at index 5, so "30 km" starts checked.
        addChoices("Search radius", radiusNames, Arrays.asList(RADII).indexOf(preferences.getInt("searchRadius", 30000)),
                new Chosen() {
                    public void store(SharedPreferences.Editor editor, int index) {
                        editor.putInt("searchRadius", RADII[index]);
                    }
                });
        // Label order must match SORT_TYPES: "Rating" at index 2 stores "rating".
        addChoices("Sort places by", new String[]{"Distance", "Name", "Rating", "Relevance"},
                Arrays.asList(SORT_TYPES).indexOf(preferences.getString("sortType", "distance")),
                new Chosen() {
                    public void store(SharedPreferences.Editor editor, int index) {
                        editor.putString("sortType", SORT_TYPES[index]);
                    }
                });
        // The default "mi" is at index 0, so Miles starts checked when nothing is stored.
        addChoices("Distance unit", new String[]{"Miles", "Kilometres"},
                Arrays.asList(DISTANCE_TYPES).indexOf(preferences.getString("distanceType", "mi")),
                new Chosen() {
                    public void store(SharedPreferences.Editor editor, int index) {
                        editor.putString("distanceType", DISTANCE_TYPES[index]);
                    }
                });

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    /**
     * Lets each group write its own key and value type from a button index, while addChoices
     * handles the editor and the commit.
     */
    private interface Chosen {
        void store(SharedPreferences.Editor editor, int index);
    }

    /**
     * A titled group of radio buttons, the current value checked; checking one stores it.
     */
    private void addChoices(String title, String[] names, int checkedIndex, final Chosen chosen) {
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setPadding(0, 24, 0, 8);
        layout.addView(titleView);

        RadioGroup group = new RadioGroup(this);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1, so button i has id i+1; the listener subtracts 1 to get the array
            // index back.
            button.setId(i + 1);
            button.setText(names[i]);
            group.addView(button);
        }
        // An index of -1, from a stored value missing from the list, leaves the group unchecked.
        if (checkedIndex >= 0) {
            group.check(checkedIndex + 1);
        }
        // Registered after check, so checking the stored value at start does not write the
        // preference again.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = preferences.edit();
                chosen.store(editor, checkedId - 1);
                // commit writes to disk before returning, on the calling thread.
                editor.commit();
            }
        });
        layout.addView(group);
    }
}
