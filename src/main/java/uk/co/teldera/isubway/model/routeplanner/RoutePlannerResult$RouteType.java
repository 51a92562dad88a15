/*
 * Lists the three kinds of route planner result: offline, online and alternative.
 */
package uk.co.teldera.isubway.model.routeplanner;

public enum RoutePlannerResult$RouteType {
    OFFLINE,
    ONLINE,
    ALTERNATIVE;

    RoutePlannerResult$RouteType() {
    }
}
