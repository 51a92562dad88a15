/*
 * Plain mutable holder for one route option: its code, texts, duration, route type, selection flag
 * and source JSON.
 */
package app.route2;

import org.json.JSONObject;

import uk.co.teldera.isubway.model.routeplanner.RoutePlannerAlternative$Type;

public final class RouteAlternative {

    public String code;
    public LegFilter details;
    public String title;
    public String subtitle;
    public int duration;
    public boolean selected;
    public RoutePlannerAlternative$Type routeType;
    public JSONObject json;
}
