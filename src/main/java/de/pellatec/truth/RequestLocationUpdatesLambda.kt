/*
 * Streams platform updates for one location provider into a producer channel, keeping the listener
 * registered until the channel closes.
 */
package de.pellatec.truth

import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**  Sends platform location updates into the producer until it is closed. */
internal class RequestLocationUpdatesLambda(
    private val locationSource: LocationProvider,
    private val providerName: String,
    private val minTimeMs: Long,
    private val minDistance: Float
) : suspend (ProducerScope<Location>) -> Unit {

    override suspend fun invoke(scope: ProducerScope<Location>) {
        // trySend never suspends, so undeliverable locations are dropped.
        val listener = LocationChangeListener { scope.trySend(it) }
        // A null service registers nothing, while cast or registration errors close the channel.
        try {
            val looper = locationSource.looper
            (locationSource.systemServices.delegate as LocationManager?)
                ?.requestLocationUpdates(providerName, minTimeMs, minDistance, listener, looper)
        } catch (e: Throwable) {
            scope.close(e)
        }

        // Unregisters the listener once the channel closes.
        scope.awaitClose { (locationSource.systemServices.delegate as LocationManager?)?.removeUpdates(listener) }
    }

}
