/*
 * Shared function that accepts any value, including null, and discards it.
 */
package de.pellatec.truth

internal object IgnoreResultLambda : (Any?) -> Unit {
    override fun invoke(value: Any?) = Unit
}
