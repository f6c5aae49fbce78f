/*
 * Shows a Google map with a blue "Start" bubble at the user's location, a red text bubble for each
 * map object, and the selected route drawn as two stacked polylines. Setup takes three steps.
 * onActivityCreated places a SupportMapFragment child, onResume takes its GoogleMap once it is
 * ready and registers the callbacks, and onMapLoaded draws the markers and frames the camera.
 * Marker taps drive selection: a tapped object turns green and the parent listener is asked to
 * load routes to it, while a tap on the start marker clears the selection. The parent later calls
 * setSelectedRoute and then drawSelectedRoute to put the chosen route on the map.
 */
package au.com.evrobex.util.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import au.com.evrobex.api.model.directions.Route;
import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.placesscreen.PlacesActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapObjectsFragment extends Fragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener {

    /**
     * The child that owns the GoogleMap. initializeMap finds it in map_container or creates it
     * there.
     */
    private SupportMapFragment mapFragment;
    /**
     * Null until onResume gets it. addMarker and moveCameraToViewObjects do nothing while it is
     * null.
     */
    protected GoogleMap map;
    private ArrayList<MapObject> mapObjects; //This is the list of markers to be shown on the map
    /**
     * Rebuilt on every refresh. The start marker is never stored here, so looking it up returns
     * null; a tap on it frames the user alone.
     */
    protected Map<Marker, MapObject> markers = new HashMap<>(); //This is a map to keep all the markers and their corresponding objects
    /**
     * The marker now drawn green. It is null when nothing is selected or after a tap on the start
     * marker.
     */
    private Marker currentlySelectedMarker;
    private Marker startMarker;
    private Location userLocation;
    /**
     * Holds the line and shine polylines of the drawn route, so that clearPolylines can remove
     * them from the map.
     */
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * Set by the parent through setSelectedRoute. Every refreshMap and drawSelectedRoute draws it
     * again.
     */
    private Route selectedRoute;

    /**
     * The parent fragment, set in onAttach and set back to null in onDetach.
     */
    private OnMapObjectsFragmentListener fragmentListener;

    public static String BUNDLE_USER_LOCATION = "user_location";
    public static String BUNDLE_MAP_OBJECT_LIST = "map_obj_list";

    public static MapObjectsFragment newInstance() {
        MapObjectsFragment fragment = new MapObjectsFragment();
        return fragment;
    }

    public static MapObjectsFragment newInstance(Location userLocation,ArrayList<MapObject> mapObjects) {
        MapObjectsFragment fragment = new MapObjectsFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_USER_LOCATION, userLocation);
        args.putSerializable(BUNDLE_MAP_OBJECT_LIST, mapObjects);
        fragment.setArguments(args);

        return fragment;
    }


    public MapObjectsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mapObjects = (ArrayList<MapObject>)getArguments().getSerializable(BUNDLE_MAP_OBJECT_LIST);
            userLocation = getArguments().getParcelable(BUNDLE_USER_LOCATION);
        }

        // Saved state is read last, so after recreation it replaces the arguments.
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
        return inflater.inflate(R.layout.fragment_map_objects, container,
                false);
    }

    @Override
    public void onActivityCreated (Bundle saved) {
        super.onActivityCreated(saved);
        // Runs once the activity exists, so the child map fragment can be added to this fragment's
        // inflated layout.
        initializeMap();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();


        // getMap returns null while the map view is not ready. In that case the map stays null and
        // the fetch is tried again on the next resume.
        if(map == null)
        {
            map = mapFragment.getMap();

            if(map != null){

                map.setOnMapLoadedCallback(this);
                map.setOnMarkerClickListener(this);
                map.setMyLocationEnabled(true);

                if(userLocation != null){
                    // Zoom 14 around the user, shown until onMapLoaded frames the user together
                    // with the objects.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(userLocation.getLatitude(), userLocation.getLongitude()),
                            14));
                }
            }


        }


    }

    /**
     * Clears and drops any earlier map, so onResume fetches it again. A SupportMapFragment already
     * in map_container, for example after recreation, is reused; otherwise a new one is added.
     * Always returns true.
     */
    private boolean initializeMap() {

        if (map != null)
        {
            map.clear();
            map = null;
        }

        FragmentManager fm = getChildFragmentManager();

        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);

        if(mapFragment == null){
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }

        return true;
    }

    @Override
    public void onMapLoaded(){

        // Runs after the map tiles load. It draws every marker and the route, then fits the user
        // and all objects in view.
        if(map != null){
            refreshMap();

            if(userLocation != null && mapObjects != null){
                //Move the camera to view the objects
                moveCameraToViewObjects(userLocation,mapObjects,true);
            }
        }
    }

    /**
     * Rebuilds the whole map: it removes the old markers and lines, hides the place button, adds
     * the start marker and one red marker per object, then draws the selected route again.
     */
    public void refreshMap(){

        clearAll();

        //Initially hide the place button
        try {

            // If getView() is null or the button is missing, the exception is caught and the
            // button's visibility stays as it was.
            Button mapPlaceButton = (Button) getView().findViewById(R.id.place_button);
            mapPlaceButton.setVisibility(View.GONE);
        } catch(Exception e){

        }

        //Add start marker
        if(userLocation != null)
        {
            startMarker = addMarker(new LatLng(userLocation.getLatitude(),userLocation.getLongitude()),"Start","", IconGenerator.STYLE_BLUE);
        }

        //add a marker for each placeitem
        if(mapObjects != null && mapObjects.size() > 0){
            for(final MapObject mapObject : mapObjects){

                Marker marker = addMarker(new LatLng(mapObject.getLat(),mapObject.getLng()),mapObject.getMarkerTitle(),
                        mapObject.getSnippet(), IconGenerator.STYLE_RED);
                markers.put(marker, mapObject);


                //if only one placeItem, simulate a click on the marker
                if(mapObjects.size() == 1 && markers != null && markers.size() == 1){
                    onMarkerClick(marker);
                }
            }
        }

        drawSelectedRoute();
    }

    /**
     * PolyUtil decodes the route's encoded overview polyline into points. Both lines use the same
     * points: a 10px blue line with a 5px lighter line on top, at z-index 2 over 1. The map must
     * not be null when a route is set.
     */
    public void drawSelectedRoute(){

        clearPolylines();

        if(getSelectedRoute() != null){

            PolylineOptions lineOptions = new PolylineOptions().width(10).color(Color.rgb(72, 169, 226));
            PolylineOptions shineOptions = new PolylineOptions().width(5).color(Color.rgb(137,189,219));

            List<LatLng> latLngs = PolyUtil.decode(getSelectedRoute().getOverviewPolyline().getPoints());

            for(LatLng latLng : latLngs){
                lineOptions.add(latLng);
                shineOptions.add(latLng);
            }

            Polyline polyline = map.addPolyline(lineOptions);
            Polyline shine = map.addPolyline(shineOptions);

            polyline.setZIndex(1);
            shine.setZIndex(2);

            polylines.add(polyline);
            polylines.add(shine);
        }
    }

    private void clearAll(){

        //Clear markers
        clearMarkers();

        clearPolylines();
    }

    /**
     * Removes the start marker and every object marker from the map, then starts an empty lookup
     * table.
     */
    private void clearMarkers(){

        if(startMarker != null){
            startMarker.remove();
        }

        startMarker = null;

        for(Map.Entry<Marker,MapObject> entry : markers.entrySet()){
            Marker marker = entry.getKey();
            marker.remove();
        }

        markers = new HashMap<>();
    }

    /**
     * Replaces the list after removing each line, so every call leaves an empty list.
     */
    private void clearPolylines(){
        if(polylines != null){
            for(Polyline polyline : polylines){
                polyline.remove();
            }
        }

        polylines = new ArrayList<Polyline>();
    }

    public void setUserLocation(Location location){
        userLocation = location;
    }

    public void setMapObjects(ArrayList<MapObject> mapObjects){
        this.mapObjects = mapObjects;
    }

    public List<MapObject> getMapObjects(){
        return mapObjects;
    }

    /**
     * Returns null when the map is not ready. At 0.6 alpha the marker is see-through. Its icon is
     * replaced by a text bubble of at most 12 characters.
     */
    private Marker addMarker(LatLng location, String title, String snippet,int markerColor)
    {
        if(map == null) return null;

        MarkerOptions markerOptions = new MarkerOptions().position(location)
                .title(title)
                .snippet(snippet)
                .alpha(0.6f);

        Marker marker = map.addMarker(markerOptions);

        setBubbleIconForMarker(marker,title,12,markerColor);

        return marker;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {

        try{
            //Get the map object associated with this marker
            final MapObject mapObject = markers.get(marker);

            if(startMarker != null && marker.equals(startMarker)){

                //Hide the place Button
                try {
                    Button mapPlaceButton = (Button) getView().findViewById(R.id.place_button);
                    mapPlaceButton.setVisibility(View.GONE);
                } catch(Exception e){

                }

                //Show instructions to select a marker
                fragmentListener.showMarkerSelectionMessage();
                currentlySelectedMarker = null;
                setAllMarkerColors(IconGenerator.STYLE_RED);

                //Hide route selections from custom map fragment since no marker is selected
                fragmentListener.hideRouteSelections();

                //Clear the routes from the map
                clearPolylines();

                //Set the view of the map to user's location
                moveCameraToViewObjects(userLocation, null,true);
            }
            else if(currentlySelectedMarker != null && marker.equals(currentlySelectedMarker)){

                //Already selected, just move the camera to show user and the marker again
                moveCameraToViewObjects(userLocation, new ArrayList<MapObject>() {{ add(mapObject); }},true);
            } else{

                //Set the bubble background for this marker to be selected in green
                currentlySelectedMarker = marker;
                // All object markers go back to red at 12 characters first, so only the new one is
                // green. For example, "Central Station Cafe" shows as "Central Stat" in red and as
                // "Central Station" in green at 15 characters.
                setAllMarkerColors(IconGenerator.STYLE_RED);
                setBubbleIconForMarker(marker, mapObject.getMarkerTitle(),15,IconGenerator.STYLE_GREEN);

                //Update the route information for this selected place item
                fragmentListener.updateRouteSelectionByMapObject(mapObject);

                //Move the camera to show user as well as the selected placeItem
                moveCameraToViewObjects(userLocation, new ArrayList<MapObject>() {{ add(mapObject); }},true);

                //If the selected markeritem is a place item, show the place details button on the view
                Activity parentActivity;
                try {
                    parentActivity = getActivity();

                    // The place button is shown only inside PlacesActivity. Its click opens
                    // details only when the object is a PlaceItem.
                    if (parentActivity != null && parentActivity instanceof PlacesActivity){

                        final PlacesActivity placesActivity =  (PlacesActivity) parentActivity;
                        Button mapPlaceButton = (Button) getView().findViewById(R.id.place_button);
                        mapPlaceButton.setVisibility(View.VISIBLE);
                        mapPlaceButton.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {

                                if(mapObject instanceof PlaceItem){
                                    placesActivity.loadPlaceActivity((PlaceItem)mapObject);
                                }
                            }

                        });

                    }
                } catch(Exception e){

                }

            }
        } catch(Exception e){

            // Any exception while handling the tap removes the drawn route lines.
            this.clearPolylines();
        }

        return true;
    }


    /**
     * The start marker is not in markers, so it stays blue.
     */
    private void setAllMarkerColors(int markerColor){

        for(Map.Entry<Marker,MapObject> entry : markers.entrySet()){

            Marker currentMarker = entry.getKey();
            MapObject currentMapObject = entry.getValue();
            setBubbleIconForMarker(currentMarker, currentMapObject.getMarkerTitle(),12, markerColor);

        }
    }

    private void setBubbleIconForMarker(Marker marker,String text,int maxChars, int markerColor){

        try{
            IconGenerator iconFactory = new IconGenerator(getActivity());
            iconFactory.setStyle(markerColor);

            // Cuts the text to at most maxChars characters. For example, with maxChars 12, a
            // 5-character title stays whole. Any exception, such as null text or no activity,
            // leaves the marker's icon as it was.
            String shorterDescription = text.substring(0, maxChars > text.length() ? text.length() : maxChars);

            Bitmap icon = iconFactory.makeIcon(shorterDescription);

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        } catch (Exception e){

        }

    }

    /**
     * Builds bounds around the user plus the given objects and fits them with 150px padding. If
     * newLatLngBounds throws, for example before the map has a size, it falls back to an instant
     * move with 10px padding. A second failure is ignored.
     */
    private void moveCameraToViewObjects(Location userLocation, List<MapObject> mapObjects,boolean animate){

        if(map == null || userLocation == null){
            Log.e("error","map or location == null");
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));

        if(mapObjects != null){

            for (MapObject mapObject : mapObjects)
            {
                LatLng placeLatLng = new LatLng(mapObject.getLat(), mapObject.getLng());
                builder.include(placeLatLng);
            }

        }

        LatLngBounds bounds = builder.build();

        try{

            if(animate)
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
            else
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        } catch(Exception e){
            try{
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            } catch(Exception e1){

            }

        }
    }

    /**
     * Implemented by the parent fragment, which onAttach casts to this type.
     */
    public interface OnMapObjectsFragmentListener {
        void showMarkerSelectionMessage();
        void updateRouteSelectionByMapObject(MapObject mapObject);
        void hideRouteSelections();
    }

    /**
     * Takes the listener from the parent fragment, not from the activity. A parent that does not
     * implement the interface throws ClassCastException with the activity named in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            fragmentListener = (OnMapObjectsFragmentListener)getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMapObjectsFragmentListener");
        }

    }

    @Override
    public void onDetach(){
        super.onDetach();

        fragmentListener = null;

    }

    public Route getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * Only stores the route. drawSelectedRoute must be called to show it.
     */
    public void setSelectedRoute(Route selectedRoute) {
        this.selectedRoute = selectedRoute;
    }

}
