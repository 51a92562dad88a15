package de.pellatec.truth

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import de.pellatec.truth.components.receiver.UpdateReceiver
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import services.SystemServices

/**
 * The SDK's work: once location permission is granted, it asks for location updates (to
 * UpdateReceiver) and takes the device's location every [LocationTuning.intervalMillis]; each
 * location's postal code is looked up and cached (PostalCodeResolver).
 */
internal class LocationTracker(val context: Context) {
    private val settings = SettingsStore(context)

    /** The stored settings while they stand, else new ones, stored. */
    val config: LocationTuning = settings.loadSettings()?.takeUnless { ThrottledSyncPolicy(it, settings).isAvailable() }
        ?: LocationTuning(System.currentTimeMillis()).also(settings::saveSettings)
    private val policy = ThrottledSyncPolicy(config, settings)

    val locationSource = NetworkStatusChecker(MultiRoleDispatcher(context.getSystemService(ConnectivityManager::class.java)))
    private val provider = LocationProvider(
        NoOpLocationClient.forContext(context),
        SystemServices(context.getSystemService(Context.LOCATION_SERVICE)),
    )
    private val resolver = PostalCodeResolver(
        config.fetchIntervalMillis,
        config.entryMaxAgeMillis,
        config.maxAccuracyMeters,
        settings,
        SignedApiClient(ApiConfig.load(context)),
    )

    @Volatile
    private var job: Job? = null

    fun start() {
        if (job?.isActive == true) return
        job = ServiceLocator.host.scope.launch {
            with(PermissionPoller(context, Manifest.permission.ACCESS_COARSE_LOCATION)) { poll() }
            val request = GeoRecord(config.intervalMillis, config.minDistanceM, locationSource.request.priority, 0L, null, null)
            provider.requestPendingUpdates(request, updatesIntent())
            flow { with(PollingFlow(this@LocationTracker)) { collectPolling() } }.collect()
        }
    }

    fun stop() {
        job?.cancel()
        runCatching { context.getSystemService(LocationManager::class.java)?.removeUpdates(updatesIntent()) }
    }

    /** The device's location now (a recent known one, else a fresh one) with its postal code. */
    suspend fun fetchCurrentLocation(): LocationData? {
        val location = withTimeoutOrNull(config.locationMaxAgeMs) {
            coroutineScope { FetchLocationLambda(provider, config.locationMaxAgeMs, locationSource.request.priority)(this) }
        } ?: return null
        return LocationData(location, handleLocation(location))
    }

    /** As fetchCurrentLocation, when the policy lets [trigger] send on this connection; resets the update count. */
    suspend fun fetchLocationRecord(trigger: StatusBase, event: PriorityLevel): LocationData? {
        if (!policy.matchesState(trigger, event)) return null
        return fetchCurrentLocation()?.also { policy.isActive() }
    }

    /** Looks up (and caches) the postal code of [location]. */
    suspend fun handleLocation(location: Location): String? = resolver.fetchForLocation(location)

    private fun updatesIntent(): PendingIntent = PendingIntent.getBroadcast(
        context,
        0,
        Intent(context, UpdateReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
    )
}
