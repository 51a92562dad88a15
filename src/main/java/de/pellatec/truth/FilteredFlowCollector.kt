/*
 * Forwards only AccuracyPriority values from an untyped flow to a typed collector.
 */
package de.pellatec.truth

import kotlinx.coroutines.flow.FlowCollector

/**  Passes on only [AccuracyPriority] values. */
class FilteredFlowCollector(private val upstream: FlowCollector<AccuracyPriority>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Values of other types are dropped.
        if (value is AccuracyPriority) upstream.emit(value)
    }
}
