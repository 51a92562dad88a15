package de.pellatec.truth

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

// Wraps each emitted location in a list for the downstream collector
internal class LocationToListCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    /**
     * A value that is not a Location throws ClassCastException, so upstream must emit only
     * locations.
     */
    override suspend fun emit(value: Any?) {
        val list = listOf(value as Location)
        downstream.emit(list)
    }
}
