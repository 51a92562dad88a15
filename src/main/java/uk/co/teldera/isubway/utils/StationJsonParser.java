package uk.co.teldera.isubway.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import datasource.LineRepository;
import app.analytics.Analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.teldera.isubway.model.OtherStop;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;

/**
 * A utility class for portions of code providing JSON functionality.
 */
public abstract class StationJsonParser {

    public static final int NONE = 0;

    /**
     * This method parses the returned time which represents the time in the stations time zone and which has no UTC
     * offset.
     *
     * @param jsonObject A station JSON object.
     * @return A parsed date, which may be set to the time zone.
     * @throws ParseException if the parse fails.
     */
    public static Date parseTime(JSONObject jsonObject) throws ParseException {
        // "time_timezone" carries no offset, so it is read in the device's default time zone.
        Date time;
        if (jsonObject.has("time_timezone")) {
            time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(jsonObject.optString("time_timezone"));
        } else {
            SimpleDateFormat timeFormat;
            // The Z pattern needs a numeric offset such as +0100, and that offset sets the
            // instant. A missing "time" yields "" and a ParseException.
            timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = timeFormat.parse(jsonObject.optString("time"));
        }
        return time;
    }

    /**
     * Adds all stations which intermediately stop on a given public transport as read from the given JSON data.
     *
     * @param ctx                   A common context.
     * @param jsonObject            The JSON data to retrieve station data from.
     * @param containingStations    A destination vector to put stations into.
     * @param containingStationNames A destination vector to put station names into.
     */
    public static void addIntermediateStops(Context ctx, JSONObject jsonObject,
                                            ArrayList containingStations,
                                            ArrayList containingStationNames) {
        AppUtils.logDebug("h", "getIntermediateStops");
        SubwayDataManager subwayData = LineRepository.getInstance();
        // A missing array adds nothing.
        JSONArray intermediateStopArray = jsonObject.optJSONArray("intermediate_stops");
        if (intermediateStopArray != null) {
            for (int iii = 0; iii < intermediateStopArray.length(); iii++) {
                try {
                    JSONObject stopObject = intermediateStopArray.getJSONObject(iii);

                    String stopCode = getStationCode(stopObject);

                    String stopName = stopObject.optString("name");

                    // title-case the name: first letter of each word upper, the rest lower
                    if (stopName != null) {
                        // Only whitespace starts a word. For example, "NEW  YORK-AVE" becomes "New
                        // York-ave"; spacing and hyphens are kept.
                        StringBuilder titled = new StringBuilder(stopName);
                        int titledLength = titled.length();
                        boolean wordStart = true;
                        for (int pos = 0; pos < titledLength; pos++) {
                            char ch = titled.charAt(pos);
                            if (wordStart) {
                                if (!Character.isWhitespace(ch)) {
                                    // Title case rather than upper case, so digraph characters get
                                    // their title form.
                                    titled.setCharAt(pos, Character.toTitleCase(ch));
                                    wordStart = false;
                                }
                            } else if (Character.isWhitespace(ch)) {
                                wordStart = true;
                            } else {
                                titled.setCharAt(pos, Character.toLowerCase(ch));
                            }
                        }
                        stopName = titled.toString();
                    }

                    // For an unknown code, station is null and the title-cased JSON name is kept.
                    LineDetails station = subwayData.getStation(subwayData.findStationIndex(stopCode));
                    if (station == null) {
                        AppUtils.logError("h", "Read intermediate station code [" + stopCode + "] - couldn't find a station. Name is [" + stopObject.optString("name") + "]");
                    } else {
                        AppUtils.logDebug("h", "Read intermediate station code [" + stopCode + "]");
                        // use the station's display name instead
                        stopName = subwayData.getStationDisplayName(ctx, station.lineIndex);
                    }

                    // Stations are added even when null and never deduplicated, while names are
                    // deduplicated. The two lists can therefore differ in length and order.
                    containingStations.add(station);
                    if (!containingStationNames.contains(stopName)) {
                        containingStationNames.add(stopName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns -1 when the location string does not split into exactly two parts. Non-numeric parts
     * throw a NumberFormatException from parseLatLng.
     */
    public static int stationId(SearchableLocation location, SubwayDataManager subwayData, int mode) {
        int stationId;
        if (location.getType() == SearchableLocation.Type.STATION) {
            stationId = location.getIdentifier();
        } else {
            // we need to reverse out the location string and get the nearest station id
            LatLng coords = parseLatLng(location.getLocation());
            if (coords != null) {
                stationId = subwayData.nearestActiveStation(coords, mode);
            } else {
                stationId = -1;
            }
        }
        return stationId;
    }

    /**
     * For example, "40.7,-74.0" gives (40.7, -74.0). Unlike stationId, a string with fewer than
     * two parts throws, and parts after the second are ignored.
     */
    public static LatLng toLatLng(SubwayDataManager subwayData, SearchableLocation location) {
        LatLng latLng;
        if (location.getType() == SearchableLocation.Type.STATION) {
            // use the station's coordinates
            int stationId = location.getIdentifier();
            double lat = subwayData.getStation(stationId).latitude;
            double lng = subwayData.getStation(stationId).longitude;
            latLng = new LatLng(lat, lng);
        } else {
            // parse the "lat,lng" location string
            String coords = location.getLocation();
            String split[] = coords.split(",");
            double lat = Double.parseDouble(split[0]);
            double lng = Double.parseDouble(split[1]);
            latLng = new LatLng(lat, lng);
        }
        return latLng;
    }

    /**
     * Reads a station from a JSON object in a stations array and stores it for later use.
     * This is used for reading a start or stop station JSON element.
     *
     * @param ctx           A common context.
     * @param jsonObject    The JSON object describing a station.
     * @param subwayStops   The vector of train stops to add to.
     * @param stationNames  The vector of station names to add to.
     * @param mode          The mode for this leg of the route plan
     *
     * @return The location read from JSON.
     */
    public static SearchableLocation readStation(Context ctx,
                                                 JSONObject jsonObject,
                                                 ArrayList subwayStops,
                                                 ArrayList stationNames,
                                                 String mode,
                                                 Bundle fabricBundle) {
        // Returns a StationSearchResult for a known code. Otherwise it returns a generic stop
        // marked as a station and reports the unmatched code.
        SearchableLocation retVal;
        SubwayDataManager subwayData = LineRepository.getInstance();
        String stationName = jsonObject.optString("name");
        String stationCode = getStationCode(jsonObject);
        AppUtils.logDebug("h", "Read station code [" + stationCode + "]");

        // An empty code skips the lookup and goes straight to the generic stop.
        if (stationCode.length() > 0) {
            if (subwayData.getStation(subwayData.findStationIndex(stationCode)) != null) {
                LineDetails station = subwayData.getStation(subwayData.findStationIndex(stationCode));
                // lineIndex is narrowed to short, so values above 32767 wrap.
                retVal = new StationSearchResult(subwayData.getStationDisplayName(ctx, station.lineIndex), (short) station.lineIndex, SearchableLocation.Type.STATION);
                stationName = subwayData.getStationDisplayName(ctx, station.lineIndex);

                if (!subwayStops.contains(station)) {
                    subwayStops.add(station);
                }
            } else {
                // if the station code is unknown, return a generic stop with a reference to the station name
                AppUtils.logError("h", "Cannot get NY station from code [" + stationCode + "] expected name is [" + jsonObject.optString("name") + "] - Returning a generic station object");
                OtherStop otherStop = buildGenericStop(jsonObject, mode);
                retVal = otherStop;
                otherStop.markAsStation();

                // The caller's bundle is modified here; "code" and "name" are overwritten on each
                // call.
                fabricBundle.putString("code", stationCode);
                fabricBundle.putString("name", jsonObject.optString("name"));
                Analytics.logEventWithParams(fabricBundle, "WARN_UNMATCHED_STATION");
            }
        } else {
            AppUtils.logError("h", "Cannot get station from code [" + stationCode + "] expected name is [" + jsonObject.optString("name") + "] - Returning generic station");
            OtherStop otherStop = buildGenericStop(jsonObject, mode);
            retVal = otherStop;
            otherStop.markAsStation();

            fabricBundle.putString("code", stationCode);
            fabricBundle.putString("name", jsonObject.optString("name"));
            Analytics.logEventWithParams(fabricBundle, "WARN_UNMATCHED_STATION");
        }

        // adds the station name as long as it isn't already in the vector of names
        if (!stationNames.contains(stationName)) {
            stationNames.add(stationName);
        }

        return retVal;
    }

    /**
     * Retrieves the station code from a JSON object of the API response
     *
     * @param stationObject The JSON object to extract a station code from.
     * @return The station code as read.
     */
    public static String getStationCode(JSONObject stationObject) {
        // optString gives "" for a missing key, so an absent or empty "mxd_stop_code" falls back
        // to "code". If both are missing, the result is "".
        String stationCode = stationObject.optString("mxd_stop_code");
        if (stationCode.length() == 0) {
            // fall back to the plain code
            stationCode = stationObject.optString("code");
        }
        return stationCode;
    }

    /**
     * Builds a stop from the data in a JSON object.
     *
     * @param jsonObject The JSON object to build the stop from.
     * @param mode       The mode of the stop.
     * @return A non-station generic stop with the correct field values.
     */
    public static OtherStop buildGenericStop(JSONObject jsonObject, String mode) {
        final String separator;
        // The key form is chosen by whether "geo:lat" is present. For example,
        // {"geo_lat":40.7,"geo_long":-74} uses "_". Missing coordinates default to 0.
        if (jsonObject.has("geo:lat")) {
            separator = ":";
        } else {
            separator = "_";
        }

        OtherStop genericStop = new OtherStop();
        genericStop.setLatitude(jsonObject.optDouble("geo" + separator + "lat", 0));
        genericStop.setLongitude(jsonObject.optDouble("geo" + separator + "long", 0));
        genericStop.setName(jsonObject.optString("name"));
        genericStop.setCode(getStationCode(jsonObject));
        genericStop.setModeType(mode);
        return genericStop;
    }

    /**
     * Parse a LatLng object from a string in the format of lat,lng
     *
     * @param coordsRetrieved the "lat,lng" string
     * @return the parsed coordinates, or null if the string does not have two parts
     */
    public static LatLng parseLatLng(String coordsRetrieved) {
        // String.split drops trailing empty parts, so "40.7," gives one part and null, and "1,2,3"
        // also gives null. Non-numeric parts throw a NumberFormatException.
        LatLng parsedCoords = null;
        String coords[] = coordsRetrieved.split(",");
        if (coords.length == 2) {
            double lat = Double.parseDouble(coords[0]);
            double lng = Double.parseDouble(coords[1]);
            parsedCoords = new LatLng(lat, lng);
        }
        return parsedCoords;
    }

}
