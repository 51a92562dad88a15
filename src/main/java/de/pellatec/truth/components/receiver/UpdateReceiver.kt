/*
 * Handles location broadcasts off the main thread. onReceive keeps the broadcast open with
 * goAsync, runs the update work in the host's coroutine scope and closes the broadcast when that
 * work ends. handleIntent turns an intent from either kind of provider into locations.
 */
package de.pellatec.truth.components.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.core.content.IntentCompat
import com.google.android.gms.location.LocationResult
import de.pellatec.truth.IntentUpdateSuspend
import de.pellatec.truth.ServiceLocator
import de.pellatec.truth.filterValidLocations
import kotlinx.coroutines.launch

/** Receives the location updates that the SDK requested with a PendingIntent (platform or fused). */
class UpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without goAsync the broadcast would count as finished when onReceive returns, while the
        // launched work is still running.
        val pending = goAsync()
        ServiceLocator.host.scope.launch {
            try {
                IntentUpdateSuspend(this@UpdateReceiver, intent, context.applicationContext)(this)
            } finally {
                // Sits in finally so the broadcast is released even when the work throws or is
                // cancelled.
                pending?.finish()
            }
        }
    }

    /** Passes each valid location that [intent] carries to [onLocation]. */
    suspend fun handleIntent(intent: Intent, onLocation: suspend (Location) -> Unit) {
        // A fused-provider result is tried first. Failing that, the single platform location extra
        // is used, and an intent with neither gives an empty list, so onLocation is never called.
        val locations = LocationResult.extractResult(intent)?.locations
            ?: listOfNotNull(
                IntentCompat.getParcelableExtra(intent, LocationManager.KEY_LOCATION_CHANGED, Location::class.java)
            )
        locations.filterValidLocations().forEach { onLocation(it) }
    }
}
