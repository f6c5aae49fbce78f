/*
 * Stand-in for the Google Maps Android API's SupportMapFragment: an empty view that holds one
 * GoogleMap stand-in and tells it when the view has been laid out.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                map.onLaidOut();
            }
        });
        return view;
    }

    /**
     * Always returns the same map, even before the view exists, whereas the real getMap could
     * return null until the view was ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
