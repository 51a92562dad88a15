package de.pellatec.truth

import android.location.Location
import kotlinx.coroutines.CoroutineScope

/**  Attempt to obtain the last recent or a fresh updated location. */
internal class FetchLocationLambda(
    private val provider: LocationProvider,
    private val timeout: Long,
    private val priority: Int
) : suspend (CoroutineScope) -> Location? {

    override suspend fun invoke(scope: CoroutineScope) = try {
        // The recent location is tried first; a fresh fetch with the given priority runs only when
        // that returns null.
        provider.findRecentLocation(timeout) ?: provider.fetchLocation(priority, timeout)
    } catch (e: SecurityException) {
        // A SecurityException, such as a missing location permission, yields null instead of
        // reaching the caller.
        null
    }
}
