/*
 * Stand-in for Google Play services' availability check and fused location provider (not Google's
 * code), as Robolectric shadows that PlayServicesDevice puts on the device. Play services answer
 * "available"; the fused location client that LocationServices hands out answers from the device's own
 * location, as a run or test sets it through Robolectric's LocationManager: the last location is the
 * newest of the enabled providers' last known locations (none when they have none), the current
 * location and location updates come from the device's GPS or network provider.
 */
package playservices;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServicesLocation {
    private PlayServicesLocation() {}

    /** GoogleApiAvailability: the device has Play services. */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // The answer is SUCCESS for any context, unlike the real check, which looks at the
            // installed Play services version.
            return ConnectionResult.SUCCESS;
        }
    }

    /** LocationServices: a fused location client over the device's LocationManager. */
    @Implements(value = LocationServices.class, isInAndroidSdk = false)
    public static class Services {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return client(activity);
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return client(context);
        }
    }

    static FusedLocationProviderClient client(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, new DeviceLocationClient(context));
    }

    /** The members of FusedLocationProviderClient that the app calls; any other is not in the stand-in. */
    static final class DeviceLocationClient implements InvocationHandler {
        private final Context context;
        private final LocationManager locations;
        private final Map<LocationCallback, LocationListener> updates = new HashMap<>();

        DeviceLocationClient(Context context) {
            this.context = context;
            this.locations = context.getSystemService(LocationManager.class);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
            }
            if (is(method, "getLastLocation")) {
                return Tasks.forResult(lastLocation());
            }
            if (is(method, "getCurrentLocation", int.class, CancellationToken.class)) {
                return currentLocation((Integer) args[0], (CancellationToken) args[1]);
            }
            if (is(method, "requestLocationUpdates", LocationRequest.class, LocationCallback.class, Looper.class)) {
                return requestUpdates((LocationRequest) args[0], (LocationCallback) args[1], (Looper) args[2]);
            }
            if (is(method, "removeLocationUpdates", LocationCallback.class)) {
                LocationListener listener = updates.remove(args[0]);
                if (listener != null) {
                    locations.removeUpdates(listener);
                }
                return Tasks.forResult(null);
            }
            // Any other overload also throws here, such as requestLocationUpdates with an Executor
            // or a PendingIntent, or flushLocations, unlike the real client.
            throw new UnsupportedOperationException(method + " is not in the Play services stand-in");
        }

        private static boolean is(Method method, String name, Class<?>... parameters) {
            return method.getName().equals(name) && Arrays.equals(method.getParameterTypes(), parameters);
        }

        /** The newest last known location of the enabled providers, or null. */
        private Location lastLocation() {
            Location newest = null;
            for (String provider : locations.getProviders(true)) {
                Location location = locations.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                    newest = location;
                }
            }
            return newest;
        }

        /** GPS for high accuracy, else the network provider first; null when location is off. */
        private String provider(int priority) {
            String[] order = priority == Priority.PRIORITY_HIGH_ACCURACY
                    ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                    : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
            for (String provider : order) {
                if (locations.isProviderEnabled(provider)) {
                    return provider;
                }
            }
            return null;
        }

        private Task<Location> currentLocation(int priority, CancellationToken token) {
            String provider = provider(priority);
            if (provider == null) {
                return Tasks.forResult(null);
            }
            TaskCompletionSource<Location> result = token == null ? new TaskCompletionSource<>() : new TaskCompletionSource<>(token);
            CancellationSignal signal = new CancellationSignal();
            if (token != null) {
                token.onCanceledRequested(signal::cancel);
            }
            locations.getCurrentLocation(provider, signal, context.getMainExecutor(), result::trySetResult);
            return result.getTask();
        }

        private Task<Void> requestUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            String provider = provider(request.getPriority());
            if (provider == null) {
                return Tasks.forResult(null);
            }
            int[] left = {request.getMaxUpdates()};
            LocationListener listener = location -> {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                if (--left[0] == 0) {
                    locations.removeUpdates(updates.remove(callback));
                }
            };
            LocationListener replaced = updates.put(callback, listener);
            if (replaced != null) {
                locations.removeUpdates(replaced);
            }
            // Only the priority, interval, minimum distance and maximum update count are honoured.
            // The minimum update interval, duration and wait settings of the request are ignored,
            // unlike the fused provider.
            locations.requestLocationUpdates(provider, request.getIntervalMillis(), request.getMinUpdateDistanceMeters(), listener, looper);
            return Tasks.forResult(null);
        }
    }
}
