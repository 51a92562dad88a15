package de.pellatec.truth

import com.google.android.gms.location.FusedLocationProviderClient

internal object FusedLocationClassProvider : () -> Class<*> {
  override fun invoke(): Class<*> = FusedLocationProviderClient::class.java
}
