/*
 * Creates a new ApiErrorChecker each time it is invoked as a function.
 */
package de.pellatec.truth

internal object ExceptionHandlerFactory : () -> ApiErrorChecker {
    override fun invoke() = ApiErrorChecker()
}
