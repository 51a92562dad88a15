/*
 * Each call starts a new HandlerThread named after System.nanoTime, with its uncaught-exception
 * handler set before start, and returns that thread's looper.
 */
package de.pellatec.truth

import android.os.HandlerThread
import android.os.Looper

internal object LooperProvider : () -> Looper {
    override fun invoke(): Looper {
        return HandlerThread(System.nanoTime().toString()).apply {
            uncaughtExceptionHandler = ExceptionHandlerAdapter(ThreadErrorLogger)
            start()
        }.looper
    }
}
