/*
 * Holds a user location and a list of map objects and, when refreshCustomMap is called, puts two
 * child fragments in its layout: a map in mapContainer and a route picker in
 * routeSelectionContainer. The map child is the clustered or the plain kind, as
 * Settings.useClusteredMaps() decides, and both kinds get the same location and list. The class is
 * the listener for both map kinds and for the route picker. It passes calls between them by
 * looking each child up by its container id: a tapped marker reloads the routes, and a chosen
 * route is drawn on the map. Nothing in this class calls refreshCustomMap itself.
 */
package au.com.evrobex.util.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.evrobex.api.model.directions.Route;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.Settings;
import au.com.evrobex.util.map.cluster.MapClusteredObjectsFragment;

import java.util.ArrayList;

public class CustomMapFragment extends Fragment implements MapClusteredObjectsFragment.OnMapObjectsFragmentListener,MapObjectsFragment.OnMapObjectsFragmentListener, RouteSelectionFragment.OnRouteSelectionFragmentListener {


    /**
     * Passed as is to the map child, and its first entry gives the route end; it may be null.
     */
    protected ArrayList<MapObject> mapObjects;
    protected Location userLocation;

    /**
     * Keys used both for the arguments and for saved state, with the same strings as
     * MapObjectsFragment's keys.
     */
    public static String BUNDLE_USER_LOCATION = "user_location";
    public static String BUNDLE_MAP_OBJECT_LIST = "map_obj_list";

    /**
     * Both fields stay null until the setters are called, so the children get null data.
     */
    public static CustomMapFragment newInstance() {
        CustomMapFragment fragment = new CustomMapFragment();
        return fragment;
    }

    public static CustomMapFragment newInstance(Location userLocation,ArrayList<MapObject> mapObjects) {
        CustomMapFragment fragment = new CustomMapFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_USER_LOCATION, userLocation);
        args.putSerializable(BUNDLE_MAP_OBJECT_LIST, mapObjects);
        fragment.setArguments(args);

        return fragment;
    }


    public CustomMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The list comes back through Serializable, so the cast is unchecked.
            mapObjects = (ArrayList<MapObject>)getArguments().getSerializable(BUNDLE_MAP_OBJECT_LIST);
            userLocation = getArguments().getParcelable(BUNDLE_USER_LOCATION);
        }

        // Read after the arguments, so on recreation the saved values replace the argument values.
        if(savedInstanceState != null){
            mapObjects = (ArrayList<MapObject>)savedInstanceState.getSerializable(BUNDLE_MAP_OBJECT_LIST);
            userLocation = savedInstanceState.getParcelable(BUNDLE_USER_LOCATION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        //Save the Map fragment data
        savedInstanceState.putSerializable(BUNDLE_MAP_OBJECT_LIST, mapObjects);
        savedInstanceState.putParcelable(BUNDLE_USER_LOCATION, userLocation);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_map, container, false);

        return rootView;
    }


    @Override
    public void onActivityCreated (Bundle saved) {
        super.onActivityCreated(saved);

    }

    /**
     * Replaces both containers in one transaction. The three addToBackStack calls on a single
     * transaction record one back stack entry, so one back press undoes the whole refresh.
     */
    public void refreshCustomMap(){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        try{
            //Add map fragment to the map container
            if(Settings.useClusteredMaps()){
                MapClusteredObjectsFragment mapObjectsFragment = MapClusteredObjectsFragment.newInstance(userLocation,mapObjects);
                transaction.replace(R.id.mapContainer,mapObjectsFragment);
                transaction.addToBackStack(null);
            }
            else{
                MapObjectsFragment mapObjectsFragment = MapObjectsFragment.newInstance(userLocation,mapObjects);
                transaction.replace(R.id.mapContainer,mapObjectsFragment);
                transaction.addToBackStack(null);
            }

            //Add the route selection fragment to the route selection container
            Location endLocation = null;
            // For example, with objects [A, B] the route picker starts with A's location as its
            // end. An empty or null list gives a null end.
            if(mapObjects != null && mapObjects.size() > 0){
                endLocation = mapObjects.get(0).getLocation();
            }

            RouteSelectionFragment routeSelectionFragment = RouteSelectionFragment.newInstance(userLocation,endLocation);
            transaction.replace(R.id.routeSelectionContainer,routeSelectionFragment);
            transaction.addToBackStack(null);

            // Commit is the last step, so an exception anywhere above is caught before anything is
            // committed, and the containers keep their old children.
            transaction.commit();
        } catch (Exception e){

        }
    }


    @Override
    public void showMarkerSelectionMessage(){

        RouteSelectionFragment routeSelectionFragment = (RouteSelectionFragment)getChildFragmentManager().
                findFragmentById(R.id.routeSelectionContainer);

        if(routeSelectionFragment != null){
            routeSelectionFragment.showSelectMarkerMessage();
        }
    }

    /**
     * Clears the old routes before setting the new end and fetching, so routes to the earlier
     * marker are not left showing. The mapObject must not be null, because its location is read.
     */
    @Override
    public void updateRouteSelectionByMapObject(MapObject mapObject){

        RouteSelectionFragment routeSelectionFragment = (RouteSelectionFragment)getChildFragmentManager().
                findFragmentById(R.id.routeSelectionContainer);

        if(routeSelectionFragment != null){
            routeSelectionFragment.clearRoutes();
            routeSelectionFragment.setEndLocation(mapObject.getLocation());
            routeSelectionFragment.getRoutesFromDirectionsApi();
        }

    }


    @Override
    public void setRouteOnMap(Route route){

        // Picks the cast with the same Settings flag that refreshCustomMap used to choose the map
        // child, then stores the route and redraws it.
        if(Settings.useClusteredMaps()){
            MapClusteredObjectsFragment mapObjectsFragment = (MapClusteredObjectsFragment)getChildFragmentManager().
                    findFragmentById(R.id.mapContainer);

            if(mapObjectsFragment != null){
                mapObjectsFragment.setSelectedRoute(route);
                mapObjectsFragment.drawSelectedRoute();
            }
        } else{
            MapObjectsFragment mapObjectsFragment = (MapObjectsFragment)getChildFragmentManager().
                    findFragmentById(R.id.mapContainer);

            if(mapObjectsFragment != null){
                mapObjectsFragment.setSelectedRoute(route);
                mapObjectsFragment.drawSelectedRoute();
            }
        }

    }

    /**
     * Clears the routes only. The end location stays as it was until the next marker selection.
     */
    @Override
    public void hideRouteSelections(){

        RouteSelectionFragment routeSelectionFragment = (RouteSelectionFragment)getChildFragmentManager().
                findFragmentById(R.id.routeSelectionContainer);

        if(routeSelectionFragment != null){
           routeSelectionFragment.clearRoutes();
        }

    }

    public Location getUserLocation() {
        return userLocation;
    }

    /**
     * The setters change only the fields. The children see the change only after the next
     * refreshCustomMap.
     */
    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }

    public ArrayList<MapObject> getMapObjects() {
        return mapObjects;
    }

    public void setMapObjects(ArrayList<MapObject> mapObjects) {
        this.mapObjects = mapObjects;
    }


}
