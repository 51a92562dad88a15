/*
 * Mutable state of one route-planning result: origin, destination, result, error text, segments,
 * stops, fare and display flags such as loading, hideFares and multimodal.
 */
package app.route2;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerResult$RouteType;

public final class RoutePlannerState {
    public SearchableLocation origin;
    public SearchableLocation destination;
    public LegFilter result;
    public String errorMessage;
    public RoutePlannerResult$RouteType routeType;
    public ArrayList segments;

    public boolean timeOnly;
    public String accessibility;
    public boolean loading = false;
    public JSONObject json;
    public ArrayList<String> alternatives;

    /**
     * Starts at -1 until a fare is set. formatFare divides it by 100 and formats the result with
     * "#.00" after a pound sign, so 250 becomes "£2.50".
     */
    public int fareInPence = -1;
    final public String formatFare() { return "\u00A3" + new DecimalFormat("#.00").format(fareInPence / 100.0); }
    public ArrayList<RouteLeg> stops = null;

    public int selectedIndex = 0;
    public boolean hideFares = false;
    /** Set on journeys of the multimodal request. */
    public boolean multimodal = false;

}
