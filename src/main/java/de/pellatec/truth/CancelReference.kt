/*
 * Adapts a CancellationTokenSource into a no-argument function that cancels it.
 */
package de.pellatec.truth

import com.google.android.gms.tasks.CancellationTokenSource

internal class CancelReference(private val receiver: CancellationTokenSource) : () -> Unit {
    override fun invoke() = receiver.cancel()
}
