/*
 * Wraps a deferred result delivery as a Runnable that routes an int, a target and a payload by
 * kind code. The ActivityResultRegistry branches hand a result code and an adapter's value, or a
 * wrapped IntentSender failure, to the registry. Other kinds forward to static helpers, so each
 * constructor call must pair the kind with matching types.
 */
package app.callback2

import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultRegistry
import app.adapter.TaggedAdapter
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.inmobi.media.y1_2
import com.inmobi.media.ya
import com.melvovio.subscription.library.PurchaseOverlay
import java.io.Serializable
import storage.CompressedFileHandler

class DispatchTask : Runnable {
    @JvmField val kind: Int
    @JvmField val target: Any?
    @JvmField val index: Int
    @JvmField val payload: Any?

    constructor(i: Int, t: Any?, p: Any?, k: Int) {
        kind = k
        target = t
        index = i
        payload = p
    }

    /**
     * Here the index field carries the result code and the kind is fixed at 0.
     */
    constructor(h: y1_2, pendingResolver: ya, resultCode: Int) {
        kind = 0
        target = h
        payload = pendingResolver
        index = resultCode
    }

    override fun run() {
        when (kind) {
            0 -> y1_2.a(target as y1_2, (payload as ya), index)
            // If no callback is registered for the key, the result is parked as a parsed pending
            // result. Otherwise it is delivered only if the key was still launched, so a second
            // delivery for the same key is dropped.
            1 -> {
                val h = target as ActivityResultRegistry
                val listener = (payload as TaggedAdapter).value
                h.dispatchResult(index, listener)
            }
            2 -> {
                val h = target as ActivityResultRegistry
                val e = payload as IntentSender.SendIntentException
                val intent = Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e)
                // Result code 0 equals Activity.RESULT_CANCELED, so the launcher sees a cancelled
                // request carrying the exception as an extra.
                h.dispatchResult(index, 0, intent)
            }
            3 -> MaxAdPlacer.b(target as MaxAdPlacer, index, payload as Collection<*>)
            else -> {
                // The overlay's placeholder view must be a CompressedFileHandler, or the cast
                // throws.
                val c = (target as PurchaseOverlay).placeholderView as CompressedFileHandler
                c.handle(index, payload as Serializable)
            }
        }
    }
}
