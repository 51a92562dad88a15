package uk.co.teldera.isubway.utils;

import java.util.concurrent.ConcurrentHashMap;

import datasource.LineRepository;
import uk.co.teldera.isubway.model.SearchableLocation;

public abstract class RouteKeys {

    public static final ConcurrentHashMap keyCache = new ConcurrentHashMap<>();

    /**
     * Generates a unique key for a given pair of start and end locations.
     * The key is a concatenation of the locationKey for the start and end locations,
     * separated by an underscore.
     *
     * @param start The starting location.
     * @param end   The ending location.
     * @return A unique key representing the pair of start and end locations.
     */
    public static String pairKey(SearchableLocation start, SearchableLocation end) {
        // For example, a station at 51.5,-0.1 and the location "51.6,-0.2" give
        // "51.5,-0.1_51.6,-0.2".
        return locationKey(start) + "_" + locationKey(end);
    }


    /**
     * Generates a unique key for a given location.
     * If the location is a station, the key is generated using the station's
     * latitude and longitude. For other types of locations, the key is the
     * location string.
     *
     * @param searchableLocation The location for which the key is being generated.
     * @return A unique key representing the location.
     */
    public static String locationKey(SearchableLocation searchableLocation) {
        String retVal = "";
        // getStation must return a station for this identifier; a null result throws a
        // NullPointerException. Two stations with equal coordinates share a key.
        if (searchableLocation.getType() == SearchableLocation.Type.STATION) {
            retVal = LineRepository.getInstance().getStation(searchableLocation.getIdentifier()).latitude + "," +
                    LineRepository.getInstance().getStation(searchableLocation.getIdentifier()).longitude;
        } else {
            // other location types use their location string as the key
            retVal = searchableLocation.getLocation();
        }
        return retVal;
    }
}
