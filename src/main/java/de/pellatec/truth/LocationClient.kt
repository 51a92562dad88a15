package de.pellatec.truth

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.function.Consumer
import kotlinx.coroutines.CompletableDeferred

/** The fused location provider as LocationProvider uses it. */
internal interface LocationClient {
    val lastLocation: Task<Location>

    fun getCurrentLocation(priority: Int, token: CancellationToken): Task<Location>

    fun requestLocationUpdates(request: GeoRecord, callback: LocationResultCallback, looper: Looper): Task<Void>

    fun removeLocationUpdates(callback: LocationResultCallback): Task<Void>
}

/** Where Google Play services are missing: LocationProvider then uses the platform's providers. */
internal object NoOpLocationClient : LocationClient {
    override val lastLocation: Task<Location> get() = Tasks.forResult(null)

    override fun getCurrentLocation(priority: Int, token: CancellationToken): Task<Location> = Tasks.forResult(null)

    override fun requestLocationUpdates(request: GeoRecord, callback: LocationResultCallback, looper: Looper): Task<Void> =
        Tasks.forException(UnsupportedOperationException("no fused location provider"))

    override fun removeLocationUpdates(callback: LocationResultCallback): Task<Void> = Tasks.forResult(null)

    /** The fused client where the library and Google Play services are there, else this one. */
    fun forContext(context: Context): LocationClient {
        val fused = runCatching { FusedLocationClassProvider() }.isSuccess &&
            runCatching { GoogleApiAvailabilityCheck(context)() }.getOrDefault(false)
        return if (fused) ReflectiveLocationClient(context) else this
    }
}

/** The fused location provider client, found through LocationServices. */
internal class ReflectiveLocationClient(val context: Context) : LocationClient {
    private val client by lazy { FusedLocationProviderFactory(this)() as FusedLocationProviderClient }

    override val lastLocation: Task<Location> get() = client.lastLocation

    override fun getCurrentLocation(priority: Int, token: CancellationToken): Task<Location> =
        client.getCurrentLocation(priority, token)

    override fun requestLocationUpdates(request: GeoRecord, callback: LocationResultCallback, looper: Looper): Task<Void> {
        val builder = LocationRequest.Builder(request.priority, request.maxAgeMs)
            .setMinUpdateDistanceMeters(request.minDistanceM)
            .setMaxUpdateDelayMillis(request.expiresAtMillis)
        request.sequence?.let { builder.setMaxUpdates(it) }
        request.lastSeenMillis?.let { builder.setDurationMillis(it) }
        return client.requestLocationUpdates(builder.build(), callback, looper)
    }

    override fun removeLocationUpdates(callback: LocationResultCallback): Task<Void> =
        client.removeLocationUpdates(callback)
}

/** Hands each batch of fused locations to [onLocations]. */
internal class LocationResultCallback(private val onLocations: (List<Location>) -> Unit) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) = onLocations(result.locations)
}

/** Hands each platform location update to [onLocation]. */
internal class LocationChangeListener(private val onLocation: (Location) -> Unit) : LocationListener {
    override fun onLocationChanged(location: Location) = onLocation(location)
}

/** Completes [deferred] with the platform's current location (null when there is none). */
internal class LocationConsumer(private val deferred: CompletableDeferred<Location?>) : Consumer<Location?> {
    override fun accept(location: Location?) {
        deferred.complete(location)
    }
}
