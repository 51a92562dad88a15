package de.pellatec.truth

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the valid locations of each emitted list
internal class ListToArrayListCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    /**
     * A value that is not a List throws here; the element type is not checked by this cast.
     */
    override suspend fun emit(locations: Any?) {
        @Suppress("UNCHECKED_CAST")
        val filtered = (locations as List<Location>).filterValidLocations()
        downstream.emit(filtered)
    }
}
