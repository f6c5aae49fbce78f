/*
 * Replaces the list MapObjectsFragment draws with a clustered copy before each refresh. onCreate
 * keeps the full list; refreshMap groups it with an overlap distance taken from shownSpanMetres,
 * which starts at -1 and is first set to the widest distance among the places and the user. A tap
 * on a cluster sets it to the span of that cluster's places, so the next grouping uses a smaller
 * distance and splits it, and the camera then frames those places.
 */
package au.com.evrobex.util.map.cluster;

import android.location.Location;
import android.os.Bundle;

import au.com.evrobex.util.map.MapObject;
import au.com.evrobex.util.map.MapObjectsFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of MapObjectsFragment, with places near each other at the current zoom shown as one
 * cluster marker titled with their count. A tap on a cluster zooms in to its places; every other
 * marker works as on the plain map.
 */
public class MapClusteredObjectsFragment extends MapObjectsFragment {

    /** Places closer than this part of the span the map shows overlap, and are clustered */
    private static final int OVERLAP_PARTS_OF_SPAN = 8;

    /**
     * The unclustered list from the arguments; setMapObjects only receives clustered copies, so
     * each grouping starts from this.
     */
    private ArrayList<MapObject> allMapObjects;
    /**
     * -1 marks not yet measured, so refreshMap measures once; later refreshes reuse the value
     * until a cluster tap changes it.
     */
    private float shownSpanMetres = -1;

    public static MapClusteredObjectsFragment newInstance(Location userLocation, ArrayList<MapObject> mapObjects) {
        MapClusteredObjectsFragment fragment = new MapClusteredObjectsFragment();
        fragment.setArguments(MapObjectsFragment.newInstance(userLocation, mapObjects).getArguments());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allMapObjects = (ArrayList<MapObject>) getMapObjects();
    }

    /**
     * Clusters the places for the span shown (at first, the user and all places), then shows them.
     */
    @Override
    public void refreshMap() {
        if (allMapObjects != null) {
            if (shownSpanMetres < 0) {
                List<Location> shown = locations(allMapObjects);
                Location userLocation = getArguments().getParcelable(BUNDLE_USER_LOCATION);
                if (userLocation != null) {
                    shown.add(userLocation);
                }
                // Example: places and user spanning 8000 m give an overlap distance of 1000 m, so
                // places less than 1000 m apart share a marker.
                shownSpanMetres = span(shown);
            }
            // Runs before the superclass refresh so the markers it draws are the clustered ones.
            setMapObjects(cluster(allMapObjects, shownSpanMetres / OVERLAP_PARTS_OF_SPAN));
        }
        super.refreshMap();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // markers maps each drawn marker back to the object it was made from, so a cluster marker
        // yields its Cluster.
        MapObject mapObject = markers.get(marker);
        if (!(mapObject instanceof Cluster)) {
            return super.onMarkerClick(marker);
        }
        List<MapObject> places = ((Cluster) mapObject).places;
        // Narrows the span before refreshing so the cluster's places are regrouped at an eighth of
        // their own spread; two places at distance d then split, since d is not below d/8.
        shownSpanMetres = span(locations(places));
        refreshMap();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (MapObject place : places) {
            bounds.include(new LatLng(place.getLat(), place.getLng()));
        }
        // Frames all of the cluster's places with 150 pixels of padding; returning true marks the
        // click as handled.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 150));
        return true;
    }

    private static List<Location> locations(List<MapObject> mapObjects) {
        List<Location> locations = new ArrayList<Location>();
        for (MapObject mapObject : mapObjects) {
            locations.add(mapObject.getLocation());
        }
        return locations;
    }

    /** The largest distance between two of the locations, in metres */
    private static float span(List<Location> locations) {
        // Compares every pair; one or no location gives 0, and an overlap of 0 clusters nothing
        // since the test in cluster is strict.
        float span = 0;
        for (Location a : locations) {
            for (Location b : locations) {
                span = Math.max(span, a.distanceTo(b));
            }
        }
        return span;
    }

    /**
     * Groups each object with the ungrouped objects within overlapMetres of it; a group of more
     * than one becomes a Cluster.
     */
    private static ArrayList<MapObject> cluster(List<MapObject> mapObjects, float overlapMetres) {
        ArrayList<MapObject> result = new ArrayList<MapObject>();
        // Works on a copy so the caller's list is untouched; groups form greedily in list order,
        // each around the first object still ungrouped.
        List<MapObject> ungrouped = new ArrayList<MapObject>(mapObjects);
        while (!ungrouped.isEmpty()) {
            MapObject first = ungrouped.remove(0);
            ArrayList<MapObject> group = new ArrayList<MapObject>();
            group.add(first);
            // Iterates over a snapshot so removing from ungrouped does not disturb the loop.
            // Distances are measured from first only, so two members of one group may be farther
            // apart than overlapMetres.
            for (MapObject other : new ArrayList<MapObject>(ungrouped)) {
                if (first.getLocation().distanceTo(other.getLocation()) < overlapMetres) {
                    group.add(other);
                    ungrouped.remove(other);
                }
            }
            // A lone object passes through as itself, keeping its own title and click behaviour.
            result.add(group.size() == 1 ? first : new Cluster(group));
        }
        return result;
    }

    /**
     * Places shown as one marker at their centre, titled with their count.
     */
    static class Cluster implements MapObject {
        final ArrayList<MapObject> places;
        private final float lat;
        private final float lng;

        Cluster(ArrayList<MapObject> places) {
            this.places = places;
            // The centre is the plain average of the coordinates; latitudes -33.0 and -33.2 give
            // -33.1.
            float latSum = 0, lngSum = 0;
            for (MapObject place : places) {
                latSum += place.getLat();
                lngSum += place.getLng();
            }
            lat = latSum / places.size();
            lng = lngSum / places.size();
        }

        public float getLat() {
            return lat;
        }

        public float getLng() {
            return lng;
        }

        public String getMarkerTitle() {
            return places.size() + " places";
        }

        public String getSnippet() {
            StringBuilder names = new StringBuilder();
            for (MapObject place : places) {
                // Joins member titles with ", ", with no separator before the first.
                names.append(names.length() > 0 ? ", " : "").append(place.getMarkerTitle());
            }
            return names.toString();
        }

        public Location getLocation() {
            // A new Location is built on each call from the centre, so distances to a cluster are
            // measured from there.
            Location location = new Location("GPS");
            location.setLatitude(lat);
            location.setLongitude(lng);
            return location;
        }
    }

    public interface OnMapObjectsFragmentListener extends MapObjectsFragment.OnMapObjectsFragmentListener {
    }
}
