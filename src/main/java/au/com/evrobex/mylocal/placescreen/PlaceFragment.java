/*
 * Takes the place and the user's position through its arguments, but fills its view only when
 * refreshPage is called, so the host decides when the first details call is made. refreshPage asks
 * GooglePlacesApi for the place's details by id. If the view still exists, showDetail writes a
 * text block of the present fields and the distance, and fills the photo pager. The user position
 * can be changed with the setters before a refresh; the place comes only from the arguments.
 */
package au.com.evrobex.mylocal.placescreen;

import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.evrobex.api.GooglePlacesApi;
import au.com.evrobex.api.model.places.detail.DetailResponse;
import au.com.evrobex.api.model.places.detail.PlaceItemDetail;
import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.Settings;

import com.android.volley.Response;

/**
 * The first page of the place screen: the place's details from the details call, and its photos.
 */
public class PlaceFragment extends Fragment {

    /**
     * Read back from the arguments in onCreate, so it is restored when the system recreates the
     * fragment.
     */
    private PlaceItem placeItem;
    private double userLat;
    private double userLng;

    public static PlaceFragment newInstance(PlaceItem placeItem, double lat, double lng) {
        PlaceFragment fragment = new PlaceFragment();
        Bundle args = new Bundle();
        args.putSerializable(Settings.BUNDLE_NAME_PLACE, placeItem);
        args.putDouble(Settings.BUNDLE_LAT, lat);
        args.putDouble(Settings.BUNDLE_LNG, lng);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            placeItem = (PlaceItem) getArguments().getSerializable(Settings.BUNDLE_NAME_PLACE);
            userLat = getArguments().getDouble(Settings.BUNDLE_LAT);
            userLng = getArguments().getDouble(Settings.BUNDLE_LNG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place, container, false);
    }

    public void setUserLat(double userLat) {
        this.userLat = userLat;
    }

    public void setUserLng(double userLng) {
        this.userLng = userLng;
    }

    /**
     * Asks for the place's details and shows them when they arrive.
     */
    public void refreshPage() {
        // Needs onCreate to have run first, since placeItem is null until then.
        new GooglePlacesApi(getActivity()).loadPlaceDetail(placeItem.getId(), new Response.Listener<DetailResponse>() {
            public void onResponse(DetailResponse response) {
                // getView() is checked because the answer can arrive after the view was destroyed;
                // a failed call (null) leaves the page as it was.
                if (response != null && response.getPlaceItemDetail() != null && getView() != null) {
                    showDetail(response.getPlaceItemDetail());
                }
            }
        });
    }

    private void showDetail(PlaceItemDetail detail) {
        StringBuilder text = new StringBuilder(detail.getName());
        appendLine(text, "", detail.getFormattedAddress());
        appendLine(text, "Phone: ", detail.getFormattedPhoneNumber());
        appendLine(text, "Website: ", detail.getWebsite());
        appendLine(text, "Rating: ", detail.getRating());

        Location user = new Location("GPS");
        user.setLatitude(userLat);
        user.setLongitude(userLng);
        // placeItem.getLocation uses the lat and lng that the places screen set on the item, so
        // both must be set for a correct distance.
        float metres = user.distanceTo(placeItem.getLocation());
        if ("mi".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("distanceType", "mi"))) {
            // 0.00062137 is miles per metre: 2500 m prints "1.55 mi". %.2f follows the default
            // locale, so some locales print a decimal comma.
            appendLine(text, "Distance: ~ ", String.format("%.2f", metres * 0.00062137) + " mi");
        } else {
            // Float division: 2500 m prints "2.50 km".
            appendLine(text, "Distance: ~ ", String.format("%.2f", metres / 1000) + " km");
        }
        ((TextView) getView().findViewById(R.id.place_details)).setText(text);

        ViewPager photos = (ViewPager) getView().findViewById(R.id.photos);
        photos.setAdapter(new PhotosPagerAdapter(getActivity(), detail.getPhotos()));
        // The pager is hidden when there are no photos, so it takes no space.
        photos.setVisibility(detail.getPhotos().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * A null value adds nothing, not even its label, so missing fields leave no bare "Phone: "
     * line.
     */
    private static void appendLine(StringBuilder text, String label, Object value) {
        if (value != null) {
            text.append('\n').append(label).append(value);
        }
    }
}
