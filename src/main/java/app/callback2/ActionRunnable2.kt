/*
 * Packs one deferred call into a Runnable: it stores an integer opcode, a receiver and a single
 * argument, and run() casts both to the types that opcode expects and makes exactly one call.
 * Opcodes 0–18 and 26 onward pass straight through to static helpers of the InMobi and AppLovin
 * SDKs. The remaining branches hold short inline bodies for interstitial display, purchase
 * acknowledgement, search reload, back-press wiring and WorkManager bookkeeping, some of which
 * reach library internals by name through LibraryAccess. A receiver or argument of the wrong type
 * is only detected when run() executes, where the cast throws.
 */
package app.callback2

import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.RelativeLayout
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinAd
import com.inmobi.ads.AdMetaInfo
import com.inmobi.media.E0_2
import com.inmobi.media.N4
import com.inmobi.media.Rc
import com.inmobi.media.V1_2
import com.inmobi.media.Xb
import com.inmobi.media.f1_2
import com.inmobi.media.h2_2
import com.inmobi.media.k2_2
import com.inmobi.media.k_2
import com.inmobi.media.l7
import com.inmobi.media.m6
import com.inmobi.media.nc
import com.inmobi.media.p1_2
import com.inmobi.media.q1_2
import com.inmobi.media.rc
import com.inmobi.media.s0_2
import com.inmobi.media.v3
import com.inmobi.media.w0_2
import com.inmobi.media.w5
import com.inmobi.media.ya
import com.inmobi.media.z7
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.melvovio.billing.BillingManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import app.consent.AdLog
import app.consent.BlendedInterstitialManager
import app.consent.InterstitialManager
import app.ui.MultiTaskListener
import app.ui.compat.ActivitySearchBinding
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import datasource.LineRepository
import app.task.TaskState
import uk.co.teldera.isubway.ui.HomeActivity

/**
 * Runs the action selected by [opcode] on [receiver] with [argument].
 */
class ActionRunnable2(val opcode: Int, val receiver: Any?, val argument: Any?) : Runnable {
    /**
     * Always builds opcode 22. Note the order: the argument comes first and the receiver second,
     * which is the reverse of the primary constructor.
     */
    constructor(argument: String?, receiver: ActivitySearchBinding?) : this(22, receiver, argument)

    override fun run() {
        // Casts written as Type? let null through to the callee. Casts to non-null types, as in
        // the inline branches, throw on null.
        when (opcode) {
            0 -> f1_2.b(receiver as k_2?, argument as String?)
            1 -> h2_2.a(receiver as V1_2?, argument as N4?)
            2 -> k2_2.a(receiver as k2_2?, argument as ViewGroup?)
            3 -> l7.a(receiver as l7?, argument as Rc?)
            4 -> m6.a(receiver as m6?, argument as Context?)
            5 -> nc.a(receiver as nc?, argument)
            6 -> q1_2.a(receiver as q1_2?, argument as RelativeLayout?)
            7 -> rc.a(receiver as rc?, argument as AdMetaInfo?)
            8 -> rc.a(receiver as rc?, argument as p1_2?)
            9 -> rc.a(receiver as rc?, argument as ByteArray?)
            10 -> rc.a(receiver as rc?, argument as String?)
            11 -> rc.a(receiver as rc?, argument as Xb?)
            12 -> v3.b(receiver as WindowInsets?, argument as Context?)
            13 -> v3.a(receiver as Map<*,*>?, argument as Context?)
            14 -> v3.a(receiver as Int?, argument as Context?)
            15 -> w0_2.a(receiver as z7?, argument as E0_2?)
            16 -> w5.a(receiver as w5?, argument as s0_2?)
            17 -> ya.a(receiver as ya?, argument as String?)
            18 -> InMobiSdk.c(receiver as SdkInitializationListener?, argument as String?)
            // Hands the optional activity to the manager, which decides when the interstitial
            // appears.
            19 -> (receiver as InterstitialManager).waitAndShow(argument as FragmentActivity?)
            // Does nothing once the HomeActivity is destroyed, so a late-running task cannot show
            // an ad over a finished screen.
            20 -> ((receiver as BlendedInterstitialManager).let { manager -> (argument as HomeActivity).let { activity -> 
                if (!activity.isDestroyed) {
                    // The eligibility check is called once for this remote log line and again for
                    // the decision below.
                    AdLog.logToRemote("g", "showCampaignIfAllowed - allowed? ${manager.canShowBlendedModeInterstitial(activity)}")
                    if (manager.canShowBlendedModeInterstitial(activity))
                        // Posted to the UI thread because this runnable may run elsewhere;
                        // runOnUiThread runs it at once when already on that thread.
                        activity.runOnUiThread { manager.showCampaignNow(activity, null, "showCampaignIfAllowed") }
                }
            }})
            21 -> (receiver as BillingManager).let { manager -> (argument as Purchase).let { purchase -> 
                val token = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
                // The acknowledgement is asynchronous, and its result is delivered to
                // MultiTaskListener(8).
                manager.billingClient.acknowledgePurchase(params, MultiTaskListener(8))
            }}
            // The shared LineRepository.currentId is set before reload, so the reload sees the new
            // id. The task listener is notified only when one is registered.
            22 -> (receiver as ActivitySearchBinding).let { binding -> LineRepository.currentId = argument as String?; (binding.task as TaskState).let { state -> LineRepository.reload(binding.context as Context?); if (state.listener != null) state.notifyListener() } }
            // Invokes the activity's addObserverForBackInvoker by name, passing the dispatcher.
            23 -> (receiver as ComponentActivity).let { activity -> (argument as OnBackPressedDispatcher).let { dispatcher -> LibraryAccess.call(activity, "addObserverForBackInvoker", dispatcher) } }
            // The loop holds the processor's lock for its whole length, so every listener callback
            // runs under that lock.
            24 -> (receiver as Processor).let { processor -> (argument as WorkGenerationalId).let { record -> synchronized (LibraryAccess.get(processor, "mLock")) { (LibraryAccess.get(processor, "mOuterListeners") as List<ExecutionListener>).let { listeners -> for (listener in listeners) listener.onExecuted(record, false) } } } }
            // The future is cancelled, with interruption, only when the wrapper's worker result
            // future was cancelled; any other state leaves it untouched.
            25 -> (receiver as WorkerWrapper).let { wrapper -> (argument as ListenableFuture<*>).let { future -> if ((LibraryAccess.get(wrapper, "mWorkerResultFuture") as SettableFuture<*>).isCancelled) future.cancel(true) } }
            // Opcodes 26–29 forward the receiver and argument unchanged to AppLovin helpers.
            26 -> AppLovinFullscreenActivity.b(receiver as AppLovinFullscreenActivity?, argument as Long?)
            27 -> com.applovin.impl.adview.a_2.o(receiver as com.applovin.impl.adview.a_2?, argument as AppLovinAd?)
            28 -> com.applovin.impl.adview.a_2.a(receiver as com.applovin.impl.adview.a_2?, argument as MotionEvent?)
            else -> com.applovin.impl.adview.a_2.t(receiver as com.applovin.impl.adview.a_2?, argument as WebView?)
        }
    }
}
