/*
 * Emits location records until cancelled, pausing config.intervalMillis after each round; the
 * source priority is reread every round, so a change takes effect on the next pass.
 */
package de.pellatec.truth

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

internal class UpdateFlow(private val tracker: LocationTracker) {
    suspend fun FlowCollector<LocationData>.collectUpdates() {
        coroutineScope {
            while (isActive) {
                val status = tracker.locationSource.priority
                // Only HighPriority.LEVEL_ONE fetches a FULL record; any other priority skips that
                // round's emission but still waits the full interval.
                val location = if (status == HighPriority.LEVEL_ONE) {
                    tracker.fetchLocationRecord(LevelStatus.FULL, status)
                } else {
                    null
                }
                location?.let { emit(it) }
                delay(tracker.config.intervalMillis)
            }
        }
    }
}
