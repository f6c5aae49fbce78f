/*
 * Shows one list of place types, either every type or only the user's favourites, chosen by a
 * filter value that newInstance passes as a fragment argument. The list is built in onCreate and
 * handed to a PlaceTypeListAdapter that lives as long as the fragment. onCreateView binds that
 * adapter to the list view and shows an empty message when the favourites list is empty. Taps and
 * long presses go to the hosting activity, which must implement OnPlaceTypeFragmentListener. A tap
 * asks it to open the places for that type, and a long press toggles the type in the favourites
 * stored through Settings, then has the activity call invalidateList on the favourites tab to
 * reload the data and refresh the views.
 */
package au.com.evrobex.mylocal.mainscreen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import au.com.evrobex.api.model.places.PlaceType;
import au.com.evrobex.api.model.places.PlaceTypeItem;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.Settings;

import java.util.ArrayList;
import java.util.List;

/**  
 * Place Type Fragment
 */
public class PlaceTypeFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * A fragment created without arguments keeps filterType at 0, and every check here then treats
     * it like FILTER_TYPE_ALL.
     */
    public static final int FILTER_TYPE_ALL = 1;
    public static final int FILTER_TYPE_FAV = 2;

    /**
     * This is the argument key for the filter; arguments are kept when the fragment manager
     * recreates the fragment, which constructor parameters would not be.
     */
    private static final String FILTER_TYPE = "filter_type";
    private int filterType;

    public ListAdapter mAdapter;
    public AbsListView mListView;
    public List<PlaceTypeItem> placeTypeItemsList;

    private OnPlaceTypeFragmentListener fragmentListener;

    /**
     * Use this factory instead of the constructor, so the filter travels in the arguments bundle
     * and comes back when the fragment is restored.
     */
    public static PlaceTypeFragment newInstance(int filterType) {
        PlaceTypeFragment fragment = new PlaceTypeFragment();
        Bundle args = new Bundle();
        args.putInt(FILTER_TYPE, filterType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlaceTypeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filterType = getArguments().getInt(FILTER_TYPE);
        }
        // Favourites are read through the activity, so this needs the fragment to be attached,
        // while the full list is read without the activity.
        if (filterType == FILTER_TYPE_FAV) {
            placeTypeItemsList = PlaceType.getFavouritePlaceTypeItems(getActivity());
        } else {
            placeTypeItemsList = PlaceType.getPlaceTypeItems(false);
        }

        // The adapter is created here rather than in onCreateView, so it keeps its data when only
        // the view is rebuilt.
        mAdapter = new PlaceTypeListAdapter(getActivity(), placeTypeItemsList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placetype, container, false);
        // A failure while binding the views is swallowed, and the inflated view is still returned.
        try {

            TextView emptyTextView = (TextView) view.findViewById(R.id.empty);
            mListView = (AbsListView) view.findViewById(R.id.place_type_list);

            mListView.setAdapter(mAdapter);

            mListView.setOnItemClickListener(this);
            mListView.setLongClickable(true);
            mListView.setOnItemLongClickListener(this);

            // Example: on the favourites tab with no saved types, the list is hidden and the empty
            // text is shown; the all tab always shows its list, even when that list is empty.
            if ((filterType == FILTER_TYPE_FAV) && ((placeTypeItemsList == null) || placeTypeItemsList.isEmpty())) {
                mListView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != fragmentListener) {
            final PlaceTypeItem placeTypeItem = (PlaceTypeItem) mAdapter.getItem(position);
            // The single id is put into a list through an anonymous ArrayList subclass with an
            // instance initializer, because the listener takes a list of ids.
            fragmentListener.loadPlacesActivity(new ArrayList<String>() {
                {
                    add(placeTypeItem.getId());
                }
            });
        }
    }

    // A long click toggles the place type in the user's favourites
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returns true only while a listener is attached, which consumes the press so no normal
        // click follows it; with no listener nothing is toggled.
        boolean eventHandled = false;
        if (null != fragmentListener) {
            PlaceTypeItem placeTypeItem = (PlaceTypeItem) mAdapter.getItem(position);
            // Membership decides the direction: a type already in favourites is removed, otherwise
            // it is added, and the toast appears before the change is saved.
            if (Settings.isInPlaceTypeList(getActivity(), placeTypeItem)) {
                Toast.makeText(getActivity(), placeTypeItem.getName() + " has been removed from favourites", Toast.LENGTH_SHORT).show();
                Settings.removePlaceTypeFromPlaceTypeList(getActivity(), placeTypeItem);
            } else {
                Toast.makeText(getActivity(), placeTypeItem.getName() + " has been added to favourites", Toast.LENGTH_SHORT).show();
                Settings.addPlaceTypeToPlaceTypeList(getActivity(), placeTypeItem);
            }
            // Only the favourites tab is refreshed, because the all tab's contents do not depend
            // on favourites.
            fragmentListener.invalidatePlaceTypeFragment(FILTER_TYPE_FAV);

            eventHandled = true;
        }
        return eventHandled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; a failed cast is rethrown with the
            // activity named in the message.
            fragmentListener = (OnPlaceTypeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPlaceTypeFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach fail the null checks in the click handlers
        // and are ignored.
        fragmentListener = null;

    }

    /**
     * Reloads the place types for this fragment's filter and refreshes the list,
     * or shows the empty text when there are no favourite place types.
     */
    public void invalidateList() {
        if (filterType == FILTER_TYPE_FAV) {
            placeTypeItemsList = PlaceType.getFavouritePlaceTypeItems(getActivity());
        } else {
            placeTypeItemsList = PlaceType.getPlaceTypeItems(false);
        }
        try {
            // The views are looked up again because the fragment's view may have been recreated
            // since onCreateView, and any failure here is swallowed.
            TextView emptyTextView = (TextView) getView().findViewById(R.id.empty);
            mListView = (AbsListView) getView().findViewById(R.id.place_type_list);
            // When favourites become empty, the adapter keeps its old data and only the visibility
            // changes; the next reload that has items replaces that data.
            if ((filterType == FILTER_TYPE_FAV) && placeTypeItemsList.isEmpty()) {
                mListView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                ((PlaceTypeListAdapter) mAdapter).setData(placeTypeItemsList);
                ((PlaceTypeListAdapter) mAdapter).notifyDataSetChanged();
                // invalidateViews makes the visible rows redraw, in addition to the data-change
                // notice sent above.
                mListView.invalidateViews();
                mListView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnPlaceTypeFragmentListener {
        /**
         * Takes FILTER_TYPE_ALL or FILTER_TYPE_FAV to choose which tab to refresh.
         */
        public void invalidatePlaceTypeFragment(int filterType);

        /**
         * Takes the ids of the place types whose places should be shown.
         */
        public void loadPlacesActivity(ArrayList<String> placeTypeIds);
    }

}
