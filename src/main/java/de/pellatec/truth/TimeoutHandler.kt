/*
 * Handler for timeout exceptions that ignores the exception and returns Unit.
 */
package de.pellatec.truth

import kotlinx.coroutines.TimeoutCancellationException

internal object TimeoutHandler : (TimeoutCancellationException) -> Unit {
    override fun invoke(it: TimeoutCancellationException) = Unit
}
