/*
 * Holds one bus stop parsed from a JSON object, with a cleaned display name and a space-joined
 * routes string. Stops compare and hash only by their stop id, so stops with the same id count as
 * one in sets and maps.
 */
package app.config;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BusStop {
    public final String stopId;
    public final String indicator;
    public final int direction;
    public final String name;
    public final String routes;
    public final double latitude;
    public final double longitude;

    public BusStop(JSONObject stopObject) {
        // Removes every parenthesised part, matching the shortest span each time, so "Main Street
        // (Stop A)" becomes "Main Street " with its trailing space kept.
        this.name = stopObject.optString("stop_name").replaceAll("\\(.*?\\)", "");
        this.stopId = stopObject.optString("tfl_stop_id");
        this.indicator = stopObject.optString("indicator");
        // A missing coordinate becomes NaN and a missing direction becomes 0, since those are the
        // opt getters' defaults.
        this.latitude = stopObject.optDouble("geo_lat");
        this.longitude = stopObject.optDouble("geo_long");
        this.direction = stopObject.optInt("direction_deg");
        JSONArray services = stopObject.optJSONArray("services");
        StringBuilder routesBuilder = new StringBuilder();
        // A missing or non-array "services" value gives empty routes.
        for (int i = 0; services != null && i < services.length(); i++) {
            routesBuilder.append(services.optString(i));
            // Each route is followed by two spaces, so ["25","N8"] gives "25  N8  ".
            routesBuilder.append("  ");
        }
        this.routes = routesBuilder.toString();
    }

    public final String getDisplayName() {
        String nameStr = this.name;
        String result = nameStr;
        // Marker stripping runs only on a non-empty name, while the indicator removal below runs
        // either way.
        if (!TextUtils.isEmpty(result)) {
            result = result.replace("<>", "")
                    .replace("#", "")
                    .replace(">T<", "")
                    .replace("<T>", "")
                    .replace("[Dlr]", "")
                    .replace(">Lol<", "")
                    .trim();
        }
        String indeictor = this.indicator;
        return result.replace("(" + indeictor + ")", "").trim();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality uses only stopId, matching hashCode, so differences in name, routes or
        // coordinates are ignored.
        boolean equalIds = false;
        if (obj instanceof BusStop) {
            String id = ((BusStop) obj).stopId;
            equalIds = stopId.equals(id);
        }
        return equalIds;
    }

    @Override
    public final int hashCode() {
        return stopId.hashCode();
    }

    @Override
    public final String toString() {
        String display = getDisplayName();
        StringBuilder sb = new StringBuilder();
        sb.append("BusStop friendly[").append(display);
        sb.append("] name[").append(name);
        sb.append("] code[").append(indicator);
        sb.append("] number[").append(stopId);
        sb.append("] routes[").append(routes);
        sb.append("]  lat[").append(latitude);
        sb.append("] lon[").append(longitude);
        sb.append("]");
        return sb.toString();
    }
}
