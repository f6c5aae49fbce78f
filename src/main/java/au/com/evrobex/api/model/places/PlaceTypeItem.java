/*
 * Read-only value built by PlaceType, pairing the id sent in searches with its shown name and its
 * icon resource.
 */
package au.com.evrobex.api.model.places;

/**
 * One place type: the web service's type name (the id sent in searches), the name shown and its
 * icon.
 */
public class PlaceTypeItem {

    private String id;
    private String name;
    private int imageResId;

    public PlaceTypeItem(String id, String name, int imageResId) {
        this.id = id;
        this.name = name;
        this.imageResId = imageResId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImageResId() {
        return imageResId;
    }
}
