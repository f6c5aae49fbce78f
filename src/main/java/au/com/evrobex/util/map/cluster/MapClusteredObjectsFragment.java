package au.com.evrobex.util.map.cluster;

import android.location.Location;
import android.os.Bundle;

import au.com.evrobex.util.map.MapObject;
import au.com.evrobex.util.map.MapObjectsFragment;

import java.util.ArrayList;

/**
 * The map of MapObjectsFragment with places near each other at the current zoom shown as one
 * cluster marker.
 */
public class MapClusteredObjectsFragment extends MapObjectsFragment {

    public static MapClusteredObjectsFragment newInstance(Location userLocation, ArrayList<MapObject> mapObjects) {
        MapClusteredObjectsFragment fragment = new MapClusteredObjectsFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_USER_LOCATION, userLocation);
        args.putSerializable(BUNDLE_MAP_OBJECT_LIST, mapObjects);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnMapObjectsFragmentListener extends MapObjectsFragment.OnMapObjectsFragmentListener {
    }
}
