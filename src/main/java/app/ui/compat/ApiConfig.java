/*
 * Plain public fields with no behaviour. Each caller fills and reads only its own group: the three
 * carbon doubles, the boxed Double figures (null until set), the disposable and observer pair, or
 * first, second and third.
 */
package app.ui.compat;

/**
 * The carbon figures the journey API gives for one leg (carbon_leg_calc). As a completable's
 * inner observer (TaggedAdapter): the disposable it swaps in and the observer it completes. As the
 * station tabs' views (StationTabsFragment): first the tab strip, second the toolbar, third the
 * pager.
 */
public final class ApiConfig {
    public double distanceInKm;
    public double gramsCo2PerKm;
    public double kilogramsCo2;
    /** The figures the journey detail lists: the distance in metres, then the two carbon figures. */
    public Double distance;
    public Double duration;
    public Double elevation;
    public Object disposable;
    public Object observer;
    public Object first;
    public Object second;
    public Object third;
}
