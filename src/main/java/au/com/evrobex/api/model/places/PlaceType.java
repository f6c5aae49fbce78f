/*
 * Builds the catalogue of place types once, during class initialisation, from two tables whose
 * rows start with an icon resource followed by type names. toItems turns every name into a
 * PlaceTypeItem, records it in the shared ITEM_MAP for lookup by id, and returns the rows as a
 * list. getPlaceTypeItems copies those lists and sorts them by shown name for display. Favourites
 * come from Settings instead.
 */
package au.com.evrobex.api.model.places;

import android.content.Context;

import au.com.evrobex.mylocal.R;
import au.com.evrobex.mylocal.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The place types of the Places web service that the app offers, grouped by icon. Each name shown
 * is made from its type name: "art_gallery" is "Art Gallery".
 */
public class PlaceType {

    /** Types that a search can filter by */
    private static final Object[][] SEARCHABLE_TYPES = {
            {R.drawable.type_food, "bakery", "bar", "cafe", "meal_delivery", "meal_takeaway", "night_club", "restaurant"},
            {R.drawable.type_shopping, "bicycle_store", "book_store", "clothing_store", "convenience_store",
                    "department_store", "electronics_store", "florist", "furniture_store", "grocery_or_supermarket",
                    "hardware_store", "home_goods_store", "jewelry_store", "liquor_store", "pet_store", "shoe_store",
                    "shopping_mall", "store"},
            {R.drawable.type_transport, "airport", "bus_station", "car_dealer", "car_rental", "car_repair", "car_wash",
                    "gas_station", "parking", "subway_station", "taxi_stand", "train_station", "travel_agency"},
            {R.drawable.type_health, "dentist", "doctor", "hospital", "pharmacy", "physiotherapist", "veterinary_care"},
            {R.drawable.type_leisure, "amusement_park", "aquarium", "art_gallery", "bowling_alley", "campground",
                    "casino", "gym", "library", "lodging", "movie_theater", "museum", "park", "spa", "stadium", "zoo"},
            {R.drawable.type_services, "accounting", "atm", "bank", "beauty_salon", "cemetery", "church", "city_hall",
                    "courthouse", "electrician", "embassy", "fire_station", "hair_care", "insurance_agency", "laundry",
                    "lawyer", "locksmith", "mosque", "plumber", "police", "post_office", "real_estate_agency", "school",
                    "storage", "synagogue", "university"}};

    /** Types that the web service only gives in results */
    private static final Object[][] RESULT_ONLY_TYPES = {
            {R.drawable.type_food, "food"},
            {R.drawable.type_health, "health"},
            {R.drawable.type_services, "establishment", "finance", "general_contractor", "place_of_worship",
                    "point_of_interest"}};

    /** Every type by its id */
    public static final Map<String, PlaceTypeItem> ITEM_MAP = new LinkedHashMap<String, PlaceTypeItem>();

    /**
     * These initialisers run after ITEM_MAP's because it is declared above them; moved above
     * ITEM_MAP, toItems would put into a null map. Searchable types are entered first, so ITEM_MAP
     * lists them before the result-only ones.
     */
    private static final List<PlaceTypeItem> SEARCHABLE_ITEMS = toItems(SEARCHABLE_TYPES);
    private static final List<PlaceTypeItem> RESULT_ONLY_ITEMS = toItems(RESULT_ONLY_TYPES);

    /**
     * Element 0 of each row is the icon shared by every type in that row; the rest are ids. A
     * duplicate id would replace the earlier map entry but still appear twice in the lists.
     */
    private static List<PlaceTypeItem> toItems(Object[][] groups) {
        List<PlaceTypeItem> items = new ArrayList<PlaceTypeItem>();
        for (Object[] group : groups) {
            for (int i = 1; i < group.length; i++) {
                String id = (String) group[i];
                StringBuilder name = new StringBuilder();
                for (String word : id.split("_")) {
                    // Each word is capitalised and joined with spaces: "grocery_or_supermarket"
                    // gives "Grocery Or Supermarket". An id with an empty word, such as one with a
                    // double underscore, would make charAt(0) throw.
                    name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
                }
                PlaceTypeItem item = new PlaceTypeItem(id, name.toString(), (Integer) group[0]);
                ITEM_MAP.put(id, item);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The types to list, sorted by name: those a search can filter by, and with
     * includeResultOnlyTypes also those that only appear in results.
     */
    public static List<PlaceTypeItem> getPlaceTypeItems(boolean includeResultOnlyTypes) {
        // A fresh copy, so sorting and adding never change the shared lists.
        List<PlaceTypeItem> items = new ArrayList<PlaceTypeItem>(SEARCHABLE_ITEMS);
        if (includeResultOnlyTypes) {
            items.addAll(RESULT_ONLY_ITEMS);
        }
        Collections.sort(items, new Comparator<PlaceTypeItem>() {
            public int compare(PlaceTypeItem a, PlaceTypeItem b) {
                // String order is case-sensitive, which makes no difference here because every
                // word is capitalised. "Art Gallery" comes before "Atm" because 'r' < 't'.
                return a.getName().compareTo(b.getName());
            }
        });
        return items;
    }

    /**
     * The favourite place types that Settings stores, in the order they were added; an empty list
     * when there are none.
     */
    public static List<PlaceTypeItem> getFavouritePlaceTypeItems(Context context) {
        List<PlaceTypeItem> favourites = Settings.getPlaceTypeList(context);
        // A fresh list on null lets callers iterate or add without a null check.
        return favourites != null ? favourites : new ArrayList<PlaceTypeItem>();
    }
}
