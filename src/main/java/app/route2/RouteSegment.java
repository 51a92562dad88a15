/*
 * Data holder for one segment of a route: its points, origin and destination line lists, names,
 * code, text, label, type, info, and an index range with a count. This class does not check that
 * startIndex, endIndex and count agree.
 */
package app.route2;

import java.util.ArrayList;

import app.config.AppConfig;
import app.exits.LineList;
import uk.co.teldera.isubway.model.routeplanner.RouteSegment$Type;

public class RouteSegment {
    public ArrayList points;

    public LineList origin;

    public LineList destination;

    public String startName;

    public String endName;

    public String code;

    public String text;

    public String label;

    public RouteSegment$Type type;

    public AppConfig info;

    public int startIndex;

    public int endIndex;

    public int count;

    public RouteSegment() {
    }
}
