/*
 * Obtains device locations either from the platform LocationManager reached through systemServices
 * or from fusedClient, and keeps the newest one seen in the volatile lastLocation shared by all
 * methods. fetchLocation picks the path, getLocationWithTimeout bounds it in time, and
 * findRecentLocation tries the cache, then the providers' last known fixes, then the fused
 * client's last location. The fetching paths hand their results to updateCachedLocation before
 * returning. fetchLocation and getLocationWithTimeout return a location only when isLocationValid
 * holds. The executor and looper are built lazily on first use.
 */
package de.pellatec.truth

import android.app.PendingIntent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeoutOrNull
import services.SystemServices

// region Location Provider
/**
 * Provides current and last known locations from the fused client or the platform's providers.
 *
 * @param fusedClient The fused location client.
 * @param systemServices Access to the platform location services.
 */
internal class LocationProvider(
    internal val fusedClient: LocationClient,
    internal val systemServices: SystemServices
) {
    /**
     * True when fusedClient is a NoOpLocationClient; fetchLocation then takes the platform path in
     * requestCurrentLocation, otherwise the fused path.
     */
    private val usesFusedClient = fusedClient is NoOpLocationClient
    // --- Dispatchers ---

    internal val providerCache = lazy(ExceptionHandlerFactory)

    // --- Lazy Caches ---

    internal val looper by lazy(HandlerThreadLooperFactory(this))

    /**
     * The value is created on first access, which happens only in the Android R and later branch
     * of requestCurrentLocation.
     */
    private val executor = lazy(SingleThreadExecutorFactory)

    // endregion Dispatchers
    // region Cached Location State

    @Volatile
    private var lastLocation: Location? = null
    // endregion state
    // --- Location Fetching ---

    /**
     * Fetches the current location, caches it and returns it if it is valid.
     */
    internal suspend fun fetchLocation(priority: Int, expiry: Long?): Location? {
        val location: Location? = if (usesFusedClient) {
            requestCurrentLocation(priority)
        } else {
            fetchFusedLocation(priority, expiry)
        }

        // The raw location is cached even if invalid; only the check below decides what callers
        // receive, and a null result caches nothing.
        updateCachedLocation(location?.let { listOf(it) }.orEmpty())

        return location?.takeIf { it.isLocationValid() }
    }

    private suspend fun requestCurrentLocation(priority: Int): Location? {
        // No enabled provider matches the priority, so null is returned without touching the
        // cache.
        val provider = providerForPriority(priority) ?: return null
        val locationDeferred = CompletableDeferred<Location?>()
        // Cancelling this signal cancels locationDeferred, so the await below then throws
        // CancellationException instead of returning.
        val cancellationSignal = CancellationSignal().apply {
            setOnCancelListener { locationDeferred.cancel() }
        }

        // Android R and later ask LocationManager for one current fix on the single-thread
        // executor; older versions take the first emission of an update flow, or null if it ends
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val executorService = this@LocationProvider.executor.value as ExecutorService
            val consumer = LocationConsumer(locationDeferred)
            val locationManager = systemServices.delegate as LocationManager?
            if (locationManager == null) {
                // With no LocationManager the signal is cancelled, so the coroutine ends in
                // cancellation rather than returning null.
                cancellationSignal.cancel()
            } else {
                locationManager.getCurrentLocation(provider, cancellationSignal, executorService, consumer)
            }
        } else {
            val updates = callbackFlow(RequestLocationUpdatesLambda(this, provider, 0L, 0f))
            locationDeferred.complete(updates.firstOrNull())
        }

        val location: Location? = locationDeferred.await()

        // fetchLocation caches the same location again, which changes nothing because only a
        // strictly newer time replaces the cache.
        updateCachedLocation(location?.let { listOf(it) }.orEmpty())

        return location
    }

    private suspend fun fetchFusedLocation(priority: Int, expiry: Long?): Location? {
        if (usesFusedClient) return null
        // Before Android S the first batch from a fused update flow is taken and its newest entry
        // by time returned; from S on, the one-shot getCurrentLocation is awaited with the token
        // source's cancel passed to awaitTask.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val config = GeoRecord(0L, 0f, priority, 0L, 1, expiry)
            val updates = if (usesFusedClient) {
                emptyFlow()
            } else {
                callbackFlow(FusedLocationUpdatesLambda(this, config))
            }
            @Suppress("UNCHECKED_CAST")
            val locations = updates.firstOrNull()
            locations?.maxByOrNull { it.time }
        } else {
            try {
                val source = CancellationTokenSource()
                fusedClient
                    .getCurrentLocation(priority, source.token)
                    .awaitTask(source::cancel)
            } catch (e: SecurityException) {
                // Without location permission there is no location.
                null
            }
        }
    }
    /**
     * Returns a location no older than [maxAgeMs] from the cache, from the providers'
     * last known locations or from the fused client's last location.
     */
        suspend fun findRecentLocation(maxAgeMs: Long): Location? {
            // A fresh cached location is returned as is, without the isLocationValid check the
            // later steps apply.
            lastLocation?.getFreshLocation(maxAgeMs)?.let { return it }

            // Asks each platform provider plus "fused" for its last fix; the inner runCatching
            // skips a provider whose call throws, and the outer one turns any other failure into
            // an empty list.
            val knownLocations = runCatching {
                (systemServices.delegate as LocationManager?)
                    ?.allProviders.orEmpty()
                    .plus("fused")
                    .distinct()
                    .mapNotNull { provider ->
                        runCatching {
                            (systemServices.delegate as LocationManager?)?.getLastKnownLocation(
                                provider
                            )
                        }
                            .getOrNull()
                    }
            }.getOrNull()

            // Example: valid fixes at times 1000 and 5000 give the one at 5000, kept only if
            // getFreshLocation accepts it for maxAgeMs.
            val cachedLocation = knownLocations.orEmpty()
                .filterValidLocations()
                .maxByOrNull { it.time }
                ?.getFreshLocation(maxAgeMs)

            cachedLocation?.let {
                updateCachedLocation(listOf(it))
                return it.takeIf { result -> result.isLocationValid() }
            }
            // Last resort; maxAgeMs here also bounds how long the task is awaited.
            val last = fusedClient.lastLocation
                .awaitTaskWithTimeout(maxAgeMs, TimeoutHandler)
                ?.getFreshLocation(maxAgeMs)

            updateCachedLocation(last?.let { listOf(it) }.orEmpty())

            return last?.takeIf { it.isLocationValid() }
        }

    /**
     * Fetches a location for [priority], giving up after [overallTimeout].
     * @param overallTimeout The timeout for the entire operation.
     */
    internal suspend fun getLocationWithTimeout(
        expiry: Long,
        priority: Int,
        overallTimeout: Long
    ): Location? {
        // Returns null if fetchLocation has not finished within overallTimeout milliseconds,
        // cancelling the fetch.
        return withTimeoutOrNull(overallTimeout) {
            fetchLocation(priority, expiry)
        }
    }

    // --- Location Provider & Caching ---

    /**
     * Picks the first enabled provider suitable for the given request priority
     * (100 high accuracy, 102 balanced, 104 low power, 105 passive).
     */
    private fun providerForPriority(priority: Int): String? {
        // Example: priority 102 with network disabled and passive enabled gives passive; 104 acts
        // like 102, 100 tries fused, GPS, network, passive in order, 105 takes only passive, and
        // other values give null.
        return when (priority) {
            100 -> when {
                systemServices.isProviderEnabled(LocationManager.FUSED_PROVIDER) -> LocationManager.FUSED_PROVIDER
                systemServices.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                systemServices.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                systemServices.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) -> LocationManager.PASSIVE_PROVIDER
                else -> null
            }

            102,
            104 -> when {
                systemServices.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                systemServices.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) -> LocationManager.PASSIVE_PROVIDER
                else -> null
            }

            105 -> if (systemServices.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                LocationManager.PASSIVE_PROVIDER
            } else {
                null
            }

            else -> null
        }
    }

    /**
     * Registers PendingIntent updates with the provider for config.priority, passing
     * config.maxAgeMs as the minimum interval; returns silently when no provider is enabled or no
     * LocationManager exists.
     */
    fun requestPendingUpdates(config: GeoRecord, pendingIntent: PendingIntent) {
        providerForPriority(config.priority)?.takeIf { it.isNotBlank() }?.let {
            val lm = systemServices.delegate as LocationManager? ?: return
            lm.requestLocationUpdates(
                /* provider = */ it,
                /* minTimeMs = */ config.maxAgeMs,
                /* minDistanceM = */ config.minDistanceM,
                /* pendingIntent = */ pendingIntent
            )
        }
    }
    /**
     * Caches the newest of [locations] if nothing is cached yet, or if it is newer than the cached one and valid.
     */
        internal fun updateCachedLocation(locations: List<Location>) {
            // An empty list changes nothing. The newest entry replaces an empty cache even if
            // invalid, otherwise only when strictly newer and valid: with 2000 cached, a valid
            // 3000 replaces it, an invalid 4000 does not.
            locations.maxByOrNull { it.time }?.let { lastKnown ->
                val current = lastLocation
                if (current == null || (lastKnown.time > current.time && lastKnown.isLocationValid())) {
                    lastLocation = lastKnown
                }
            }
        }
}
// endregion Location Provider
