package de.pellatec.truth

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**  Factory creating a new single-thread executor on each call. */
internal object SingleThreadExecutorFactory : () -> ExecutorService {
    /**
     * Each call returns a separate executor; nothing here shuts it down.
     */
    override fun invoke(): ExecutorService = Executors.newSingleThreadExecutor()
}
