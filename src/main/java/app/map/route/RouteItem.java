/*
 * Overlay item carrying the map layer that getCurrentSegment returns.
 */
package app.map.route;

import app.geometry.MapLayer;
import app.geometry.OverlayItem;

public final class RouteItem extends OverlayItem {
    public MapLayer path;
}
