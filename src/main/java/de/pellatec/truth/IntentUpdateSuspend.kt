package de.pellatec.truth

import android.content.Context
import android.content.Intent
import de.pellatec.truth.components.receiver.UpdateReceiver
import kotlinx.coroutines.CoroutineScope

/** Lets the receiver handle the intent and passes each resulting location to the location service. */
class IntentUpdateSuspend(
    private val receiver: UpdateReceiver,
    private val intent: Intent,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        receiver.handleIntent(intent) {
            // The service is looked up for each location, so every delivery uses what
            // ServiceLocator returns then.
            ServiceLocator.locationService(context).handleLocation(it)
        }
    }
}
