package de.pellatec.truth

import android.location.Location

/** A location the SDK took, with the postal code found for it (null when none is known). */
data class LocationData(val location: Location, val postalCode: String?)

/** Takes single locations. */
interface LocationSink {
    fun accept(location: Location)
}
