/*
 * Locations come from the arguments or setEndLocation; getRoutesFromDirectionsApi starts the
 * request with this fragment as the callback, and setDirectionRoutes fills the route list and the
 * adapter's strings in the same order, so a row's position indexes its Route. Status text goes to
 * route_message only while a view exists.
 */
package au.com.evrobex.util.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.evrobex.api.GooglePlacesApi;
import au.com.evrobex.api.model.directions.Route;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.util.DirectionsUpdateInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the driving routes from the start to the end location, each with its summary, distance
 * and duration. Picking one hands it to the parent fragment to draw.
 */
public class RouteSelectionFragment extends Fragment implements DirectionsUpdateInterface, AdapterView.OnItemClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static String BUNDLE_START_LOCATION = "start_location";
    public static String BUNDLE_END_LOCATION = "end_location";

    private Location startLocation;
    private Location endLocation;
    /**
     * Kept parallel to the adapter's rows: row i's text is built from routes.get(i), which
     * onItemClick relies on.
     */
    private List<Route> routes = new ArrayList<Route>();
    private ArrayAdapter<String> adapter;

    public static RouteSelectionFragment newInstance(Location startLocation, Location endLocation) {
        RouteSelectionFragment fragment = new RouteSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_START_LOCATION, startLocation);
        args.putParcelable(BUNDLE_END_LOCATION, endLocation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startLocation = getArguments().getParcelable(BUNDLE_START_LOCATION);
            endLocation = getArguments().getParcelable(BUNDLE_END_LOCATION);
        }
        // Made here rather than with the view, so setDirectionRoutes and clearRoutes can fill it
        // even while no list is attached.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_selection, container, false);
        ListView routeList = (ListView) view.findViewById(R.id.route_list);
        routeList.setAdapter(adapter);
        routeList.setOnItemClickListener(this);
        return view;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    /**
     * Asks for the routes from the start to the end location; they are listed when they arrive.
     */
    public void getRoutesFromDirectionsApi() {
        // With either location missing nothing is requested and the message is left as it was.
        if (startLocation != null && endLocation != null) {
            showMessage("Finding routes ...");
            new GooglePlacesApi(getActivity()).loadDirections(startLocation, endLocation, this);
        }
    }

    @Override
    public void setDirectionRoutes(List<Route> list) {
        // Clearing first makes a later reply replace the list rather than add to it; a null or
        // empty reply leaves both lists empty.
        clearRoutes();
        if (list == null || list.isEmpty()) {
            showMessage("No routes were found to this place");
            return;
        }
        routes.addAll(list);
        for (Route route : list) {
            // Only the first leg is read; each row reads "<summary> - <distance text>, <duration
            // text>".
            Route.Leg leg = route.getLegs().get(0);
            adapter.add(route.getSummary() + " - " + leg.getDistance().getText() + ", " + leg.getDuration().getText());
        }
        showMessage("Pick a route to show it on the map");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent fragment must implement OnRouteSelectionFragmentListener; otherwise the tap
        // does nothing.
        if (getParentFragment() instanceof OnRouteSelectionFragmentListener) {
            ((OnRouteSelectionFragmentListener) getParentFragment()).setRouteOnMap(routes.get(position));
        }
    }

    /**
     * Routes and rows are cleared together so their positions stay aligned.
     */
    public void clearRoutes() {
        routes.clear();
        adapter.clear();
    }

    public void showSelectMarkerMessage() {
        showMessage("Pick a place on the map to see the routes to it");
    }

    private void showMessage(String message) {
        // Before onCreateView or after the view is gone there is nowhere to show the text, so the
        // message is dropped.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.route_message)).setText(message);
        }
    }

    public interface OnRouteSelectionFragmentListener {
        void setRouteOnMap(Route route);
    }
}
