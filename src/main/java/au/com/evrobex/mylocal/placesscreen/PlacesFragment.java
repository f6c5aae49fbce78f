/*
 * Shows place items in a list: either search results pushed in by the hosting activity through
 * refreshList, or the stored favourites list. The host must implement OnPlacesFragmentListener; a
 * tap hands the place to it, while a long press toggles the place in favourites. The filter type
 * is fixed at creation through the arguments bundle and decides whether the list loads favourites
 * itself on create and resume. Empty results swap the list for a message view.
 */
package au.com.evrobex.mylocal.placesscreen;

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

import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * A list Fragment representing a list of Places.
 * <p>
 * Activities containing this fragment MUST implement the {@link OnPlacesFragmentListener}
 * interface.
 */
public class PlacesFragment extends Fragment implements AbsListView.OnItemClickListener,
        AbsListView.OnItemLongClickListener {
    // the fragment initialization parameters
    public static final int FILTER_TYPE_ALL = 1;
    public static final int FILTER_TYPE_FAV = 2;
    private static final String FILTER_TYPE = "filter_type";

    //added to receive instance
    private int filterType;
    /**
     * Created in onCreate, before the view exists, and attached to the list in onActivityCreated;
     * refreshList casts it to PlacesListAdapter.
     */
    private ListAdapter mAdapter;

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;

    /**
     * Only the filter type goes into the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static PlacesFragment newInstance(ArrayList<String >placeTypes, int filterType) {
        PlacesFragment fragment = new PlacesFragment();
        Bundle args = new Bundle();
        args.putInt(FILTER_TYPE, filterType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlacesFragment() {
    }

    private OnPlacesFragmentListener fragmentListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast, with a clearer message, when the host activity lacks the listener
            // interface.
            fragmentListener = (OnPlacesFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPlacesFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filterType = getArguments().getInt(FILTER_TYPE);
        }

        // Favourites are read from storage, with null treated as empty; otherwise the list starts
        // empty and is filled by refreshList.
        if(filterType == FILTER_TYPE_FAV) {
            List<PlaceItem> favPlaces = Settings.getPlacesList(getActivity());
            if (favPlaces == null) {
                favPlaces = new ArrayList<PlaceItem>();
            }
            mAdapter = new PlacesListAdapter(getActivity(), favPlaces);
        } else{
            mAdapter = new PlacesListAdapter(getActivity(), new ArrayList<PlaceItem>());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads favourites on each resume so changes made on other screens show up; a null list
        // shows the explanation instead.
        if(filterType == FILTER_TYPE_FAV) {
            List<PlaceItem> favPlaces = Settings.getPlacesList(getActivity());
            if (favPlaces != null) {
                hideNoResultsMessage();
                refreshList(favPlaces);
            } else {
                showNoResultsMessage("No Favourite Places were found - if you like you can add one by long pressing (hold down for 3 seconds) on any Place within the app");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_places, container, false);
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        // Looks up the list only here, after onCreateView has inflated the layout.
        mListView = (AbsListView) getView().findViewById(R.id.places_list);

        mListView.setAdapter(mAdapter);
        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragmentListener != null) {

            // Skips positions with no item, so the listener never receives null.
            if(mAdapter.getItem(position) != null) {
                PlaceItem placeItem = (PlaceItem) mAdapter.getItem(position);
                fragmentListener.loadPlaceActivity(placeItem);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean consumed = false;

        if (fragmentListener != null) {
            // Toggles membership: a place already in favourites is removed, otherwise it is added,
            // with a toast either way.
            PlaceItem placeItem = (PlaceItem) mAdapter.getItem(position);

            if(Settings.isInPlaceList(getActivity(),placeItem)){
                Toast.makeText(getActivity(), "Removed " + placeItem.getName() + " From Favourites", Toast.LENGTH_SHORT).show();
                Settings.removePlaceFromPlaceList(getActivity(), placeItem);
            } else {
                Toast.makeText(getActivity(), "Added " + placeItem.getName() + " To Favourites", Toast.LENGTH_SHORT).show();
                Settings.addPlaceToPlaceList(getActivity(),placeItem);
            }

            // In favourites mode the list is reloaded, so a removed place disappears at once.
            if(filterType == FILTER_TYPE_FAV) {
                refreshList(Settings.getPlacesList(getActivity()));
            }
            // Returning true consumes the long press, so no click follows it.
            consumed = true;
        }

        return consumed;
    }

    /**
     * Replaces the adapter's items and redraws; in favourites mode an empty stored list also shows
     * the message.
     */
    public void refreshList(List<PlaceItem> placeItems){
        if(mAdapter != null) {
            ((PlacesListAdapter) mAdapter).setItemList(placeItems);
            ((PlacesListAdapter) mAdapter).notifyDataSetChanged();
        }
        if(filterType == FILTER_TYPE_FAV && Settings.getPlacesList(getActivity()).isEmpty()) {
            showNoResultsMessage("No Favourite Places were found - Add one by long pressing on any Place within the app");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks after detaching don't reach an activity that is gone.
        fragmentListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnPlacesFragmentListener {
        public void loadPlaceActivity(PlaceItem placeItem);
    }

    public void hideNoResultsMessage(){

        // Looks up the list view if onActivityCreated hasn't run yet; if the fragment has no view,
        // the exception is swallowed and nothing changes.
        try {
            if (mListView == null) {
                mListView = (AbsListView) getView().findViewById(R.id.places_list);
            }
            mListView.setVisibility(View.VISIBLE);
            TextView emptyTextView = (TextView) getView().findViewById(R.id.empty);
            emptyTextView.setVisibility(View.GONE);
        }catch(Exception e){}
    }


    public void showNoResultsMessage(String message){

        try {
            if (mListView == null) {
                mListView = (AbsListView) getView().findViewById(R.id.places_list);
            }
            mListView.setVisibility(View.GONE);
            TextView emptyTextView = (TextView) getView().findViewById(R.id.empty);
            emptyTextView.setVisibility(View.VISIBLE);

            // A null message falls back to the default text suggesting a larger search radius.
            if (message != null) {
                emptyTextView.setText(message);
            } else {
                emptyTextView.setText("No results were found - try increasing the Search Radius in the Settings");
            }
        } catch(Exception e){}
    }
}
