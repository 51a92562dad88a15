package app.route2;

import java.util.function.Predicate;

/**
 * Predicate implementation that checks if a {@link RoutePlannerState}
 * uses the target {@link LegFilter}.
 */
public final class RouteMatchPredicate implements Predicate {

    public final LegFilter target;

    public RouteMatchPredicate(LegFilter target) {
        this.target = target;
    }

    @Override
    public final boolean test(Object o) {
        // This is an identity comparison, so it matches only the same LegFilter instance, not an
        // equal one. Any argument that is not a RoutePlannerState throws ClassCastException.
        return ((RoutePlannerState) o).result == target;
    }
}
