/*
 * Travel modes a journey leg can have.
 */
package uk.co.teldera.isubway.model.routeplanner;

/**
 * How one leg of a journey is travelled.
 */
public enum RouteResultLeg$JourneyPlannerResultLegMode {
    Subway,
    Bus,
    Rail,
    Tram,
    Walking,
    Wait,
    Bicycle,
    Car
}
