package de.pellatec.truth

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

internal class LocationListCollector(private val sink: LocationSink) : FlowCollector<List<Location>> {

  override suspend fun emit(value: List<Location>) {
    for (loc in value) {
      sink.accept(loc)
    }
  }
}
