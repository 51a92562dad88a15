package services

import android.location.LocationManager

/** The platform's LocationManager as the location SDK holds it ([delegate], null where there is none). */
class SystemServices(val delegate: Any?) {
    /** False where there is no LocationManager, no such provider or the question fails. */
    fun isProviderEnabled(provider: String): Boolean =
        runCatching { (delegate as LocationManager?)?.isProviderEnabled(provider) == true }.getOrDefault(false)
}
