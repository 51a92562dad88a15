/*
 * Exposes a CompletableDeferred as a plain Deferred: every member delegates to job, and await and
 * getCompleted are overridden only to forward to it.
 */
package de.pellatec.truth

import kotlinx.coroutines.Deferred

// Deferred view of a completable job.
internal class DeferredDelegate<T>(private val job: kotlinx.coroutines.CompletableDeferred<T>) : Deferred<T> by job {
    override suspend fun await(): T {
        @Suppress("UNCHECKED_CAST")
        return job.await()
    }

    override fun getCompleted(): T {
        @Suppress("UNCHECKED_CAST")
        return job.getCompleted()
    }
}
