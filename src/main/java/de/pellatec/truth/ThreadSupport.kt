package de.pellatec.truth

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException

/** The scope the SDK works in: background threads, and one failed task does not cancel the others. */
internal class CoroutineHost {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + RootAwareExceptionHandler(this))
}

/** Tells the failures the SDK rides out (network trouble, timeouts, rejected answers) from faults. */
internal class ApiErrorChecker {
    fun shouldSuppress(error: Throwable): Boolean = error is SecurityFailure || isRetryable(error)

    companion object {
        @JvmStatic
        fun isRetryable(error: Throwable): Boolean =
            error is IOException || error is TimeoutCancellationException || error.cause?.let(::isRetryable) == true
    }
}

/** A thread's uncaught-exception handler: what [handled] does not take goes to the default handler. */
internal class ExceptionHandlerAdapter(private val handled: (Throwable) -> Boolean) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        if (!handled(error)) {
            Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(thread, error)
        }
    }
}

/** Logs a failure of one of the SDK's threads and takes it. */
internal object ThreadErrorLogger : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean {
        Log.w("GeoTruth", "thread failed", error)
        return true
    }
}

/** A looper of the SDK's own, started when first used. */
internal class LooperHolder {
    val looper = lazy(LooperProvider)
}
