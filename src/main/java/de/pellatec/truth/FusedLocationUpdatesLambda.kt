/*
 * Streams fused location batches into a producer channel, keeping the callback registered until
 * the channel closes.
 */
package de.pellatec.truth

import android.location.Location
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.tasks.await

/**  Sends fused location batches into the producer until it is closed. */
internal class FusedLocationUpdatesLambda(
    private val locationSource: LocationProvider,
    private val request: GeoRecord
) : suspend (ProducerScope<List<Location>>) -> Unit {

    override suspend fun invoke(scope: ProducerScope<List<Location>>) {
        // trySend never suspends, so batches the channel cannot accept are dropped.
        val callback = LocationResultCallback { scope.trySend(it) }
        try {
            val looper = locationSource.looper
            locationSource.fusedClient.requestLocationUpdates(request, callback, looper).await()
        } catch (e: Throwable) {
            // A failed registration ends the flow with that error.
            scope.close(e)
        }

        // Suspends until the channel closes, then unregisters the callback.
        scope.awaitClose { locationSource.fusedClient.removeLocationUpdates(callback) }
    }

}
