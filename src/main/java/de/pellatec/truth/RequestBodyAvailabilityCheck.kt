package de.pellatec.truth

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal object RequestBodyAvailabilityCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val version = ApiConstants.version
        return try {
            try {
                "".toRequestBody(null)
            } catch (_: Throwable) {
                @Suppress("DEPRECATION")
                RequestBody.create(null, "")
            }
            true
        } catch (_: Throwable) {
            false
        }
    }
}
