/*
 * Mirrors the part of a directions route that the app reads: a summary, the encoded overview line,
 * and distance and duration text for each leg. Serializable, like each of its nested classes, so a
 * whole route can go into a Bundle.
 */
package au.com.evrobex.api.model.directions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one route of a directions response: its summary, its encoded overview line and its
 * legs with their distance and duration.
 */
public class Route implements Serializable {

    @Expose
    private String summary;

    /**
     * points holds the route's shape as one encoded polyline string, which must be decoded into
     * coordinates before it can be drawn.
     */
    @SerializedName("overview_polyline")
    @Expose
    private OverviewPolyline overviewPolyline;

    @Expose
    private List<Leg> legs = new ArrayList<Leg>();

    public String getSummary() {
        return summary;
    }

    public OverviewPolyline getOverviewPolyline() {
        return overviewPolyline;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    public static class OverviewPolyline implements Serializable {
        @Expose
        private String points;

        public String getPoints() {
            return points;
        }
    }

    /**
     * Only the display text of distance and duration is read; the service's numeric values are not
     * mapped.
     */
    public static class Leg implements Serializable {
        @Expose
        private TextValue distance;

        @Expose
        private TextValue duration;

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }
    }

    /** A distance or a duration as text for display. */
    public static class TextValue implements Serializable {
        @Expose
        private String text;

        public String getText() {
            return text;
        }
    }
}
