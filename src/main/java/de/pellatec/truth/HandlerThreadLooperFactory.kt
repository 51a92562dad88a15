/*
 * Starts a handler thread named after the current nano time, routes its uncaught exceptions to the
 * cache's shouldSuppress check, and returns its looper.
 */
package de.pellatec.truth

import android.os.HandlerThread
import android.os.Looper

/**  Starts a new handler thread and returns its looper. */
internal class HandlerThreadLooperFactory(private val locationSource: LocationProvider) : () -> Looper {
    override fun invoke(): Looper {
        val cacheInstance = locationSource.providerCache.value
        return HandlerThread(
            System.nanoTime().toString()
        ).apply {
            uncaughtExceptionHandler = ExceptionHandlerAdapter(cacheInstance::shouldSuppress)
            // The thread must be running before its looper is read.
            start()
        }.looper
    }
}
