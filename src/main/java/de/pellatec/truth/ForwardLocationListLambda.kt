package de.pellatec.truth

import android.location.Location

/**  Hands a received batch of locations on to the [LocationProvider]. */
internal class ForwardLocationListLambda(private val provider: LocationProvider) : suspend (List<Location>) -> Unit {
    override suspend fun invoke(list: List<Location>) {
        // The batch is passed on unchanged, even when it is empty.
        provider.updateCachedLocation(list)
    }
}
