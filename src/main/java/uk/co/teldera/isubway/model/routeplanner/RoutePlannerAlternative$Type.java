/*
 * The two kinds of alternative route.
 */
package uk.co.teldera.isubway.model.routeplanner;

/**
 * What an alternative to the planned journey is: a bus ride or a walk.
 */
public enum RoutePlannerAlternative$Type {
    BUS,
    WALK
}
