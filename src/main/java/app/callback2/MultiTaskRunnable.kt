/*
 * Turns one receiver plus an opcode into a Runnable, so a single class stands in for many
 * argument-free callbacks; run() casts the receiver for that opcode and acts on it. Unlike
 * ActionRunnable2, the constructor takes the receiver first and the opcode second. Several
 * branches read or write private fields and methods of Lottie, AndroidX, WorkManager and Material
 * classes by name through LibraryAccess, so they depend on those member names existing at runtime.
 * Other branches change shared app state: the RemoteConfig listener list, AppConfig.settings and
 * the SubscriptionHelper flags.
 */
package app.callback2

import android.os.Trace
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.work.CoroutineWorker
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.impl.communicator.MessagingServiceImpl
import com.applovin.impl.sdk.k_2
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.motion.MaterialBackOrchestrator
import com.inmobi.media.q1_2
import com.inmobi.media.s1_2
import com.inmobi.media.u2_2
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import java.io.ByteArrayInputStream
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import uk.co.teldera.isubway.beta.BetaFeedbackDatabaseHandler
import uk.co.teldera.isubway.utils.AppConfig
import uk.co.teldera.isubway.utils.AppUtils
import com.melvovio.subscription.library.SubscriptionHelper
import com.melvovio.subscription.library.SubscriptionManager
import app.consent.AdLog
import app.consent.BlendedInterstitialManager
import app.consent.RefreshManager
import app.consent.InterstitialRefreshScheduler
import app.press.RetryTimerTask
import app.config.ConfigListener
import app.remoteconfig.RemoteConfig
import androidx.activity.FullyDrawnReporter
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.impl.utils.futures.SettableFuture
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.airbnb.lottie.LottieTask
import com.airbnb.lottie.model.layer.CompositionLayer
import com.airbnb.lottie.utils.LottieValueAnimator
import com.airbnb.lottie.utils.Logger as LottieLog
import com.airbnb.lottie.utils.Utils as StreamUtils
import java.util.concurrent.Semaphore
import kotlinx.coroutines.Job

/**
 * Runs the action selected by [opcode] on [receiver].
 */
class MultiTaskRunnable(val receiver: Any?, val opcode: Int) : Runnable {
    /**
     * Reads the callback under the loader's lock; with one set, builds the typeface and metadata,
     * reports success or failure to it, and cleans up on both paths. The loader is emoji2's
     * package-private font request loader, and this is its createMetadata.
     */
    private fun loadEmojiFont() {
        // The receiver must be non-null; the !! throws NullPointerException before any reflective
        // lookup.
        LibraryAccess.call(receiver!!, "createMetadata")
    }


    override fun run() {
        when (opcode) {
            0 -> (receiver as com.inmobi.media.o0_2?).let { com.inmobi.media.n0_2.a(it) }
            1 -> (receiver as q1_2?).let { q1_2.a(it) }
            2 -> (receiver as s1_2?).let { s1_2.a(it) }
            3 -> (receiver as ArrayList<*>?).let { u2_2.a(it) }
            // Closes the stream while discarding any close error.
            4 -> (receiver as ByteArrayInputStream?).let { StreamUtils.closeQuietly(it) }
            // The layer step is skipped when the drawable has no composition layer; progress is set
            // while holding a permit of its progress lock.
            5 -> (receiver as LottieDrawable).let { drawable -> (LibraryAccess.get(drawable, "setProgressDrawLock") as Semaphore).let { semaphore -> (LibraryAccess.get(drawable, "compositionLayer") as CompositionLayer?)?.let { layer ->
                try {
                    semaphore.acquire()
                    // Copies the animator's absolute animated value into the layer, so drawing
                    // reflects the current frame.
                    layer.setProgress((LibraryAccess.get(drawable, "animator") as LottieValueAnimator).animatedValueAbsolute)
                } catch (e: InterruptedException) {
                } finally {
                    semaphore.release()
                }
            }}}
            // Does nothing while the task has no result yet.
            6 -> (receiver as LottieTask<*>).let { task -> task.result?.let { result ->
                val value = result.value
                if (value != null) {
                    // The listener set is copied under the task's monitor before iterating, so a
                    // listener that adds or removes listeners during its callback does not disturb
                    // this loop.
                    synchronized(task) { ArrayList(LibraryAccess.get(task, "successListeners") as Set<*>).forEach { listener -> (listener as LottieListener<Any?>).onResult(value) } }
                } else {
                    val error = result.exception
                    // With no failure listeners, the error is only logged as a warning and is not
                    // rethrown.
                    synchronized(task) { ArrayList(LibraryAccess.get(task, "failureListeners") as Set<*>).let { listeners -> if (listeners.isEmpty()) LottieLog.warning("Lottie encountered an error but no failure listener was added:", error) else listeners.forEach { (it as LottieListener<Any?>).onResult(error) } } }
                }
            }}
            7 -> (receiver as InMobiUserDataModel?).let { InMobiUnifiedIdService.a(it) }
            8 -> (receiver as InMobiUnifiedIdInterface?).let { InMobiUnifiedIdService.b(it) }
            9 -> (receiver as RefreshManager).let { manager ->
                AdLog.logDebug("h", "onInterstitialDismissed Ad dismissed - request next ad")
                // A next ad is requested only while the weak activity reference exists and still
                // points to an activity. The manager passes itself as the load listener.
                manager.activityRef.let { ref ->
                    if (ref != null && ref.get() != null)
                        BlendedInterstitialManager.getInstance().preLoadCampaign(manager.activityRef.get() as FragmentActivity?, manager)
                    else AdLog.logDebug("h", "onInterstitialDismissed Ad dismissed - cannot request next ad due to app state")
                }
            }
            // Opcodes 10 and 11 unwrap a RetryTimerTask and cast its target to the scheduler type
            // each one expects.
            10 -> (receiver as RetryTimerTask).target.let { (it as RefreshManager).showInterstitial() }
            11 -> (receiver as RetryTimerTask).target.let { (it as InterstitialRefreshScheduler).showCampaignNow() }

            12 -> loadEmojiFont()
            // The listener list is a CopyOnWriteArrayList. The loop iterates over a snapshot, so
            // the removal below is allowed and does not change the current pass.
            13 -> (receiver as RemoteConfig).let { config ->
                for (entry in config.listeners as CopyOnWriteArrayList<ConfigListener?>) entry?.let {
                    when (it.kind) {
                        // A kind-0 listener starts the connection and then removes itself, so it
                        // fires once. If startConnect throws, the removal is skipped and the
                        // listener runs again on the next pass.
                        0 -> (it.target as RemoteConfig).let { owner -> try {
                            BetaFeedbackDatabaseHandler.startConnect()
                            owner.listeners.remove(it)
                        } catch (e: Exception) { e.printStackTrace() }}
                        else -> {
                            // Every other kind parses the side_menu_links config. A missing or
                            // empty string is skipped, but malformed JSON throws out of run(),
                            // because no try surrounds this branch.
                            val line = RemoteConfig.getInstance().values.getString("side_menu_links")
                            if (line != null && line != "") {
                                AppUtils.logDebug("Billing -> MENU LINKS", line)
                                val jsonArray = JSONArray(line.toString())
                                if (jsonArray.length() > 0) {
                                    val len = jsonArray.length()
                                    val found = it.target as Ref.BooleanRef
                                    // Each entry whose id is sub_offer is applied. With several
                                    // such entries, the last one is left in AppConfig.settings.
                                    for (j in 0 until len) {
                                        if (jsonArray.getJSONObject(j).getString("id") == "sub_offer") {
                                            AppConfig.settings = jsonArray.getJSONObject(j)
                                            SubscriptionHelper.hasSubscriptions = false
                                            // The check is case-sensitive. For example, a linkURL
                                            // containing "yearly" sets hasPurchases to true, and
                                            // one containing only "Yearly" sets it to false.
                                            SubscriptionHelper.hasPurchases = AppConfig.settings.getString("linkURL").contains("yearly", false)
                                            found.element = true
                                        }
                                    }
                                    // The flag is a BooleanRef owned by the listener, so once it
                                    // is set it stays true on later passes, even when the current
                                    // config has no sub_offer.
                                    if (found.element) {
                                        SubscriptionManager.getInstance()
                                        SubscriptionManager.checkOffersEligibility(com.google.firebase.inappmessaging.internal.n_2(20))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs the owner's pending runnable once and then clears it. If none is pending,
            // nothing happens.
            14 -> receiver!!.let { owner -> (LibraryAccess.get(owner, "currentRunnable") as Runnable?)?.let { it.run(); LibraryAccess.set(owner, "currentRunnable", null) }}
            15 -> (receiver as FullyDrawnReporter).let { (LibraryAccess.get(it, "reportRunnable") as Runnable).run() }
            // Sends the delayed process-level events. ON_PAUSE is sent only when no activity is
            // resumed, and ON_STOP only when none is started and a pause was already sent. For
            // example, counts of resumed 0 and started 0 send both events, while resumed 0 and
            // started 1 send only ON_PAUSE.
            16 -> (receiver as ProcessLifecycleOwner).let { owner -> (LibraryAccess.get(owner, "resumedCounter") as Int).let { count -> (LibraryAccess.get(owner, "registry") as LifecycleRegistry).let { registry ->
                if (count == 0) { LibraryAccess.set(owner, "pauseSent", true); registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE) }
                if (LibraryAccess.get(owner, "startedCounter") == 0 && LibraryAccess.get(owner, "pauseSent") == true) { registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP); LibraryAccess.set(owner, "stopSent", true) }
            }}}
            // The worker's job is cancelled only when its future was cancelled.
            17 -> (receiver as CoroutineWorker).let { worker -> if ((LibraryAccess.get(worker, "future") as SettableFuture<*>).isCancelled) (LibraryAccess.get(worker, "job") as Job).cancel(null) }
            // Opcodes 18–25 forward the receiver unchanged to static helpers of AppLovin classes.
            18 -> AppLovinFullscreenActivity.a(receiver as AppLovinFullscreenActivity?)
            19 -> com.applovin.exoplayer2.ui.b_2.b(receiver as com.applovin.exoplayer2.ui.b_2?)
            20 -> MessagingServiceImpl.c(receiver as AppLovinCommunicatorMessage?)
            21 -> com.applovin.impl.sdk.b_2.a(receiver as com.applovin.impl.sdk.b_2?)
            22 -> com.applovin.impl.sdk.f_2.a(receiver as com.applovin.impl.sdk.f_2?)
            23 -> k_2.b(receiver as k_2?)
            24 -> MaxNativeAdView.c(receiver as MaxNativeAdView?)
            25 -> MaxAdPlacer.c(receiver as MaxAdPlacer?)
            // Opcodes 26–28 call private lambdas and methods of WorkManager's and Material's
            // classes by name.
            26 -> LibraryAccess.call(receiver as WorkInitializer, "lambda\$ensureContextsScheduled\$1")
            27 -> LibraryAccess.call(receiver as CarouselLayoutManager, "refreshKeylineState")
            28 -> LibraryAccess.callStatic(DateSelector::class.java, "lambda\$showKeyboardWithAutoHideBehavior\$1", receiver as EditText)
            else -> (receiver as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
        }
    }

}
