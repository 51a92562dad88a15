/*
 * Turns a no-argument callback into an error handler that ignores the throwable.
 */
package de.pellatec.truth

internal class ErrorCallback(private val callback: () -> Unit) : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) = callback()
}
