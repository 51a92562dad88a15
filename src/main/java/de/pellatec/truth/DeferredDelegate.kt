package de.pellatec.truth

import kotlinx.coroutines.Deferred

// Deferred view of a completable job.
internal class DeferredDelegate<T>(private val job: kotlinx.coroutines.r_2<T>) : Deferred<T> by job {
    /**
     * Only await and getCompleted are overridden; every other Deferred member goes straight to
     * job.
     */
    override suspend fun await(): T {
        @Suppress("UNCHECKED_CAST")
        return job.n() as T
    }

    override fun getCompleted(): T {
        @Suppress("UNCHECKED_CAST")
        return job.w() as T
    }
}
