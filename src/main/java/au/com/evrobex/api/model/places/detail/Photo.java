/*
 * Holds what is needed to fetch a photo and credit it; the reference is what
 * GooglePlacesApi.getPlacePhotoUri takes.
 */
package au.com.evrobex.api.model.places.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a place photo: the reference the photo request takes and its attributions.
 */
public class Photo implements Serializable {

    @SerializedName("photo_reference")
    @Expose
    private String photoReference;

    /**
     * Attributions are HTML snippets; the list stays empty when the answer has none.
     */
    @SerializedName("html_attributions")
    @Expose
    private List<String> htmlAttributions = new ArrayList<String>();

    public String getPhotoReference() {
        return photoReference;
    }

    public List<String> getHtmlAttributions() {
        return htmlAttributions;
    }
}
