package de.pellatec.truth

import okhttp3.OkHttpClient

internal object OkHttpAvailabilityCheck : () -> Boolean {
  override fun invoke(): Boolean =
      try {
        OkHttpClient()
        true
      } catch (_: Throwable) {
        false
      }
}
