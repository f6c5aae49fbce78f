/*
 * Gson model for a place-details reply. The "result" object maps to placeItemDetail, "status"
 * binds by field name, and "html_attributions" binds to htmlAttributions. @Expose only matters
 * when Gson is built to exclude unannotated fields.
 */
package au.com.evrobex.api.model.places.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetailResponse implements Serializable {

    @SerializedName("result")
    @Expose
    private PlaceItemDetail placeItemDetail;

    @Expose
    private String status;

    /**
     * Starts as an empty list, so a reply without this key leaves the getter returning an empty
     * list rather than null.
     */
    @SerializedName("html_attributions")
    @Expose
    private List<Object> htmlAttributions = new ArrayList<Object>();

    /**
     *
     * @return
     * The htmlAttributions
     */
    public List<Object> getHtmlAttributions() {
        return htmlAttributions;
    }

    /**
     *
     * @param htmlAttributions
     * The html_attributions
     */
    public void setHtmlAttributions(List<Object> htmlAttributions) {
        this.htmlAttributions = htmlAttributions;
    }

    public PlaceItemDetail getPlaceItemDetail() {
        return placeItemDetail;
    }

    public void setPlaceItemDetail(PlaceItemDetail placeItemDetail) {
        this.placeItemDetail = placeItemDetail;
    }

    /**
     *
     * @return
     * The status
     */
    public String getStatus() {
        return status;
    }

    /**
     *
     * @param status
     * The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
