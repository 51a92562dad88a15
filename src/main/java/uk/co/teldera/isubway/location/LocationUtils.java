/*
 * Static, null-tolerant checks and helpers around device location. Each returns false or does
 * nothing for a null context. Only fetchLastLocation goes asynchronous, reporting through the
 * listener only when a location exists.
 */
package uk.co.teldera.isubway.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Static location checks that the map, search and route planner screens share (the shrunk build
 * had merged them into a library class).
 */
public final class LocationUtils {
    private LocationUtils() {
    }

    /** Whether Google Play services, which the fused location provider needs, are usable. */
    public static boolean isPlayServicesAvailable(Context context, boolean showErrorDialog) {
        if (context == null) {
            return false;
        }
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        }
        // A dialog appears only when asked for, when the context is an Activity and when the user
        // can fix the error. Otherwise the method just returns false.
        if (showErrorDialog && context instanceof Activity && availability.isUserResolvableError(status)) {
            availability.showErrorDialogFragment((Activity) context, status, 0);
        }
        return false;
    }

    /** Whether the device's location services are switched on. */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // getSystemService may return null, which counts as location switched off.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // LocationManagerCompat gives one answer across platform versions that report this setting
        // differently.
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /** Either fine or coarse location is enough. */
    public static boolean hasLocationPermission(Context context) {
        // Coarse alone is enough, so callers may get approximate locations.
        return context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /** Asks the fused provider for the last known location and hands it to listener, if any. */
    @SuppressWarnings({"MissingPermission", "unchecked"})
    public static void fetchLastLocation(Context context, OnSuccessListener listener) {
        // Without permission it returns silently, and the listener is never called.
        if (!hasLocationPermission(context)) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(location -> {
            // getLastLocation can succeed with a null location when none is cached, and that case
            // is dropped. Failures are not reported to the listener at all.
            if (listener != null && location != null) {
                listener.onSuccess(location);
            }
        });
    }

    /** Distance between two points in whole metres. */
    public static int distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // distanceBetween writes the metres into results[0]; a one-element array is enough because
        // only distance is wanted.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        // The cast drops the fraction: 152.9 m gives 152.
        return (int) results[0];
    }
}
