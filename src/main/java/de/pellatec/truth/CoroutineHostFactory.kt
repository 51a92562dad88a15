/*
 * Creates a new CoroutineHost each time it is invoked as a function.
 */
package de.pellatec.truth

internal object CoroutineHostFactory : () -> CoroutineHost {
    override fun invoke() = CoroutineHost()
}
