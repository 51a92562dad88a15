package app.ui.compat;

/**
 * The carbon figures the journey API gives for one leg (carbon_leg_calc).
 */
public final class ApiConfig {
    public double distanceInKm;
    public double gramsCo2PerKm;
    public double kilogramsCo2;
}
