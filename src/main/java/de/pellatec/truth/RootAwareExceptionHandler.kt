/*
 * Coroutine exception handler that rethrows a failure unless the device looks rooted, the
 * exception is a SecurityFailure or ApiErrorChecker reports it retryable; those cases are
 * swallowed.
 */
package de.pellatec.truth

import android.os.Build
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class RootAwareExceptionHandler(
    private val owner: CoroutineHost
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val rooted = runCatching {
            // Emulator means product contains sdk or hardware is goldfish or ranchu; test-keys and
            // /system/xbin/su count as root only off an emulator, Superuser.apk always. Errors
            // here count as not rooted.
            val emulator = Build.PRODUCT?.let { p ->
                Build.HARDWARE?.let { h ->
                    p.contains("sdk") || h.contains("goldfish") || h.contains("ranchu")
                }
            } == true
            (!emulator && Build.TAGS?.contains("test-keys") == true) ||
                File("/system/app/Superuser.apk").exists() ||
                (!emulator && File("/system/xbin/su").exists())
        }.getOrNull()

        // rethrow unless the device looks rooted, the failure is a SecurityFailure or it is retryable
        if (rooted != true && exception !is SecurityFailure && !ApiErrorChecker.isRetryable(exception)) {
            throw exception
        }
    }
}
