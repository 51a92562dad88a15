/*
 * Emits the tracker's current location repeatedly until cancelled, waiting config.intervalMillis
 * after each fetch; null results are skipped, so a gap between emissions can span several
 * intervals.
 */
package de.pellatec.truth

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class PollingFlow(private val tracker: LocationTracker) {
    suspend fun FlowCollector<LocationData>.collectPolling() {
        coroutineScope {
            while (isActive) {
                val location = tracker.fetchCurrentLocation()
                location?.let { emit(it) }
                delay(tracker.config.intervalMillis)
            }
        }
    }
}
