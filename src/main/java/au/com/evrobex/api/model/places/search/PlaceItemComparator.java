package au.com.evrobex.api.model.places.search;

import java.util.Comparator;

/**
 * Default is sort by distance away!
 */
public class PlaceItemComparator implements Comparator<PlaceItem> {

    public enum Order {
        Name,      // alphabetical name of the place
        Distance,  // closest place
        Rating     // highest rated place
    }

    /** Default value for sorting order */
    private Order sortingBy = Order.Distance;

    /**
     * Passing null makes compare throw NullPointerException, because a switch on a null enum
     * throws.
     */
    public PlaceItemComparator(Order sortBy) {
        setSortingBy(sortBy);
    }

    /**
     * @param place1 First Place to Compare
     * @param place2 Second Place to Compare
     * @return negative, zero or positive comparison result
     */
    @Override
    public int compare(PlaceItem place1, PlaceItem place2) {
        int comparison;

        switch (sortingBy) {
            case Name:
                // Name and Distance sort ascending. Only Rating is reversed, so that higher
                // ratings come first.
                comparison = place1.getName().compareTo(place2.getName());
                break;

            case Distance:
                comparison = place1.getDistanceAway().compareTo(place2.getDistanceAway());
                break;

            case Rating:
                // A place without a rating sorts as rated 0.
                comparison = compareRating(place1.getRating() == null ? 0 : place1.getRating(),
                        place2.getRating() == null ? 0 : place2.getRating());
                break;

            // Note: This is practically unreachable code.
            default:
                throw new RuntimeException("Practically unreachable code, can't be thrown");
        }

        return comparison;
    }

    public void setSortingBy(Order sortBy) {
        sortingBy = sortBy;
    }

    /**
     * Compares two ratings so that the higher rating comes first.
     * @param thisVal
     * @param anotherVal
     * @return
     */
    public static int compareRating(double thisVal, double anotherVal) {
        // Works like Double.compare with the arguments swapped. For example, compareRating(4.5,
        // 3.0) is -1, so 4.5 sorts first. NaN sorts before every number, and 0.0 sorts before
        // -0.0.
        return (thisVal<anotherVal ? 1 : (anotherVal<thisVal ? -1 : ((thisVal==anotherVal && 0!=thisVal) ? 0 : (Double.isNaN(thisVal) ? (Double.isNaN(anotherVal) ? 0 : -1) : (Double.isNaN(anotherVal) ? 1 : -(int)((Double.doubleToRawLongBits(thisVal)>>63)-(Double.doubleToRawLongBits(anotherVal)>>63)))))));
    }

}
