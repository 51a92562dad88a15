/*
 * Record of one line built from text fields, with latitude and longitude converted to numbers and
 * set to 0 when they fail to parse. Besides its fixed fields it carries four mutable feature flags
 * and a linkMap from an int index to an IndexPair, which getFromIndex, getToIndex and hasLink
 * query; nothing in this class puts entries into the map.
 */
package uk.co.teldera.isubway.model.datamanager;

import java.util.HashMap;

public final class LineDetails {
    public final int lineIndex;
    public final int[] stationIndexes;
    public final String name;
    public final String code;
    public final String colour;
    public final double latitude;
    public final double longitude;
    public final short order;
    public final boolean nightService;
    public final boolean weekendService;
    public final boolean accessible;
    public final boolean active;
    public final boolean hasInterchange;
    public final String notes;
    /**
     * The station features that the search rows show as icons (branded entrances, the show/hide
     * option, carriage exits, step-free access). stations.dat holds none of them, so they stay
     * false unless set.
     */
    public boolean brandedEntrances;
    public boolean showHideAvailable;
    public boolean carriageExitsAvailable;
    public boolean stepFreeAvailable;

    /**
     * Raw map; each lookup below boxes its int argument to Integer, and any value read back is
     * cast to IndexPair.
     */
    public final HashMap linkMap = new HashMap<>();

    public LineDetails(int lineIndex, int[] stationIndexes, String latitude, String longitude, short order, boolean nightService, boolean weekendService, boolean accessible, boolean active, String name, String code, String colour, boolean hasInterchange, String notes) {
        this.lineIndex = lineIndex;
        this.stationIndexes = stationIndexes;
        double lat;
        // Any failure, including a null or non-numeric string, is printed and yields 0, so "51.5"
        // gives 51.5 and "n/a" gives 0.0.
        try {
            lat = Double.parseDouble(latitude);
        }
        catch (Exception e) {
            e.printStackTrace();
            lat = 0;
        }
        this.latitude = lat;
        double lon;
        try {
            lon = Double.parseDouble(longitude);
        }
        catch (Exception e) {
            e.printStackTrace();
            lon = 0;
        }
        this.longitude = lon;
        this.order = order;
        this.nightService = nightService;
        this.weekendService = weekendService;
        this.accessible = accessible;
        this.active = active;
        this.name = name;
        this.code = code;
        this.colour = colour;
        this.hasInterchange = hasInterchange;
        this.notes = notes;
    }

    /**
     * Returns the fromIndex of the pair stored under toIndex, widened from short to int, or -1
     * when the key is absent or maps to null.
     */
    public final int getFromIndex(int toIndex) {
        if (linkMap.get(toIndex) != null)
            return ((IndexPair)linkMap.get(toIndex)).fromIndex;
        return -1;
    }

    public final int getToIndex(int fromIndex){
        if (linkMap != null && linkMap.get(fromIndex) != null)
            return ((IndexPair)linkMap.get(fromIndex)).toIndex;
        return -1;
    }

    public final boolean hasLink(int stationIndex){
        return linkMap.get(stationIndex) != null;
    }
}
