package app.ui.compat;

/**
 * The carbon figures the journey API gives for one leg (carbon_leg_calc). As a completable's
 * inner observer (TaggedAdapter): the disposable it swaps in and the observer it completes.
 */
public final class ApiConfig {
    public double distanceInKm;
    public double gramsCo2PerKm;
    public double kilogramsCo2;
    public Object disposable;
    public Object observer;
}
