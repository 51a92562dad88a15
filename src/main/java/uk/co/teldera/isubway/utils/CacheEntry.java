/*
 * Pairs a route-planner state with a long timestamp as one cached value.
 */
package uk.co.teldera.isubway.utils;

import app.route2.RoutePlannerState;

public final class CacheEntry {
    public RoutePlannerState data;
    public long timestamp;
}
