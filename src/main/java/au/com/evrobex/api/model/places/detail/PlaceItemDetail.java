/*
 * Carries the fields that PlaceFragment.showDetail prints. Each is left null when the answer lacks
 * it, and showDetail then skips that line.
 */
package au.com.evrobex.api.model.places.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a place-detail result: what the place screen shows.
 */
public class PlaceItemDetail implements Serializable {

    @Expose
    private String name;

    @SerializedName("formatted_address")
    @Expose
    private String formattedAddress;

    @SerializedName("formatted_phone_number")
    @Expose
    private String formattedPhoneNumber;

    @Expose
    private String website;

    /**
     * A boxed Double rather than double, so a place without a rating stays null instead of reading
     * as 0.
     */
    @Expose
    private Double rating;

    /**
     * Stays an empty list when there are no photos; PlaceFragment then hides the photo pager.
     */
    @Expose
    private List<Photo> photos = new ArrayList<Photo>();

    public String getName() {
        return name;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public Double getRating() {
        return rating;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
