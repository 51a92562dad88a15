/*
 * Names each one-time tooltip and ties it to the string key it is stored under; the stored value
 * is the key field, a lower-case form that differs from the constant's name, so renaming a
 * constant keeps its saved state while changing a key loses it.
 */
package uk.co.teldera.isubway.utils;

/**
 * The one-time help tooltips. Each is remembered as seen under its key in the
 * "helpful_tooltips" preferences (AppUtils.markTooltipSeen / isTooltipSeen).
 */
public final class Tooltips {

    private Tooltips() {
    }

    public enum Tooltip {
        MAP_1("map_1"),
        MAP_2("map_2"),
        BETA_MAP_SWITCH("beta_map_switch"),
        BETA_FEEDBACK("beta_feedback"),
        ACCESSIBLE_FEEDBACK("accessible_feedback"),
        LINE_STATUS_1("line_status_1"),
        LINE_STATUS_2("line_status_2"),
        STATION_INFO_1("station_info_1"),
        ROUTE_FAVOURITE("route_favourite");

        public final String key;

        Tooltip(String key) {
            this.key = key;
        }
    }
}
