package de.pellatec.truth

import android.content.Context
import com.google.android.gms.location.LocationServices

internal class FusedLocationProviderFactory(private val owner: ReflectiveLocationClient) : () -> Any? {
  override fun invoke(): Any? =
      LocationServices::class.java
          .getDeclaredMethod("getFusedLocationProviderClient", Context::class.java)
          .invoke(null, owner.context)
}
