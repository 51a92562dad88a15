/*
 * Bundles one of many deferred tasks into a single Runnable. The task is picked by a numeric type
 * set at construction, and three untyped slots (payload, target, extra) hold its arguments; run()
 * casts each slot back to the type that task expects. Callers use the four-argument constructor,
 * or the three-argument one that fixes task 11, and hand the instance to whatever will run it.
 * run() branches on taskType and in most branches passes the slots to a static helper of an ad,
 * billing, WorkManager, Firebase or UI library. Each branch reads its slots in its own order, so a
 * caller must put each argument in the slot that branch expects.
 */
package app.config

import uk.co.teldera.isubway.utils.AppUtils
import app.consent.AdLog
import app.consent.BlendedInterstitialManager
import app.consent.ConnectivityLiveData
import app.consent.CallbackHub
import app.consent.RefreshListener
import com.melvovio.subscription.library.SubscriptionManager
import app.route2.ClickDispatcher
import app.ui.DebugInfoFragment
import app.analytics.Analytics
import com.melvovio.advertising.BlendedInterstitialManager.InteractionType
import com.melvovio.advertising.NetworkState
import com.melvovio.billing.BillingManager
import com.applovin.impl.L1
import com.applovin.sdk.AppLovinPostbackListener
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.util.BiConsumer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.E0_2
import com.inmobi.media.Lb
import com.inmobi.media.N7
import com.inmobi.media.Qb
import com.inmobi.media.T7
import com.inmobi.media.V1_2
import com.inmobi.media.b2
import com.inmobi.media.ea
import com.inmobi.media.h6
import com.inmobi.media.hd
import com.inmobi.media.rc
import com.inmobi.media.uc
import com.inmobi.media.w5
import com.inmobi.media.ya
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.vungle.ads.internal.downloader.DownloadRequest
import androidx.fragment.app.FragmentActivity
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import app.callback2.LibraryAccess
import com.google.common.util.concurrent.ListenableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.arch.core.internal.SafeIterableMap
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.WeakHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import org.json.JSONObject
import kotlin.Function0 as NoArgFunction
import kotlin.Function1 as OneArgFunction
import billing.PurchaseQueryListener
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails as ProductSku
import androidx.emoji2.text.EmojiCompat
import com.vungle.ads.internal.network.Call as RequestCall

class DispatchRunnable : Runnable {
    // selects which task run() performs
    @JvmField
    val taskType: Int
    /**
     * First argument slot. Its runtime type must match the cast in the branch that taskType
     * selects, or run() fails at that cast. A null passes the nullable casts and reaches the
     * helper unchanged.
     */
    @JvmField
    val payload: Any?
    @JvmField
    val target: Any?
    @JvmField
    val extra: Any?

    constructor(payload: BlendedInterstitialManager?, target: FragmentActivity?, extra: RefreshListener?) {
        // The three-argument form always schedules the preload of branch 11: the manager goes in
        // payload, the activity in target and the listener in extra.
        taskType = 11
        this.payload = payload
        this.target = target
        this.extra = extra
    }

    /**
     * Parameters come in the order target, taskType, payload, extra, which is not the field order.
     * Swapping target and payload at a call site sends each value into the wrong cast.
     */
    constructor(target: Any?, taskType: Int, payload: Any?, extra: Any?) {
        this.taskType = taskType
        this.payload = payload
        this.target = target
        this.extra = extra
    }

    /**
     * Only taskType decides the branch. Any value not listed, including a negative one, falls into
     * the else branch and is treated as three Files.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                // The interaction is forwarded only while the activity is at least RESUMED; in a
                // lower state it is silently dropped. A null activity also skips the whole branch.
                val interactionType = payload as InteractionType?
                val listener = extra as RefreshListener?
                val fa = target as FragmentActivity?
                if (fa != null) {
                    try {
                        // The cast to LifecycleRegistry sits inside the try, so if the lifecycle
                        // is some other implementation, the ClassCastException is printed and sent
                        // to Crashlytics rather than thrown to the caller.
                        if ((fa.lifecycle as LifecycleRegistry).currentState.compareTo(Lifecycle.State.RESUMED) >= 0) {
                            BlendedInterstitialManager.getInstance()
                                .handleUserInteraction(fa, interactionType, listener)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }

            1 -> {
                val df = target as DebugInfoFragment
                // Adds one "Buy <title>" button per product to the LinearLayout in extra, and each
                // click goes to a ClickDispatcher built from code 4, the fragment and that
                // product. An empty list adds no buttons. A null entry throws at sku!!, and the
                // products after it get no button.
                for (sku in payload as List<ProductSku?>) {
                    df.addButton(
                        "Buy " + sku!!.title, ClickDispatcher(4, df, sku), extra as LinearLayout?
                    )
                }
            }

            2 -> {
                // This branch and branches 3 to 10 only unpack the slots and call a static helper,
                // always passing target first, then payload, then extra. Nulls are passed on
                // unchecked, and nothing is caught here.
                val block = payload as NoArgFunction<*>?
                val addApp = extra as OneArgFunction<*, *>?
                val inAppReferral = target as E0_2?
                E0_2.a(inAppReferral, block, addApp)
            }

            3 -> {
                // Here the raw String is read from target, not payload, while the map sits in
                // payload and the Qb in extra.
                val bind = payload as Map<*, *>?
                val prepBind = extra as Qb?
                val raw = target as String?
                Lb.c(raw, bind, prepBind)
            }

            4 -> {
                val connectedAppDetail = payload as T7?
                val htmlString = extra as ViewGroup?
                val a10 = target as N7?
                N7.a(a10, connectedAppDetail, htmlString)
            }

            5 -> {
                val cont = payload as b2?
                val handler = extra as Handler?
                val loop = target as V1_2?
                b2.a(loop, cont, handler)
            }

            6 -> {
                val sessContext = payload as h6?
                val configUpdates = extra as JSONObject?
                val advController = target as ea?
                ea.a(advController, sessContext, configUpdates)
            }

            7 -> {
                val addApp2 = payload as hd?
                val sessContext2 = extra as Context?
                hd.a(target as AdConfig.WebAssetCacheConfig?, addApp2, sessContext2)
            }

            8 -> {
                val block2 = payload as rc?
                val sessContext3 = extra as InMobiAdRequestStatus?
                val marker = target as E0_2?
                rc.a(marker, block2, sessContext3)
            }

            9 -> {
                val block3 = payload as JSONObject?
                val sessContext4 = extra as Error?
                val imIdInterface = target as InMobiUnifiedIdInterface?
                uc.b(imIdInterface, block3, sessContext4)
            }

            10 -> {
                val block4 = payload as ya?
                val sessContext5 = extra as Context?
                val loop2 = target as w5?
                w5.a(loop2, block4, sessContext5)
            }

            11 -> {
                val manager = payload as BlendedInterstitialManager
                // This one bundle is logged and then handed to the network observer (CallbackHub)
                // and preloadAction, so all three carry the same source and type keys.
                val bundle = Bundle()
                bundle.putString("source", "refresh")
                bundle.putString("type", "blended")
                // The preload event is logged on every run, before the subscription check, so
                // subscribers still emit it even though nothing is preloaded for them.
                Analytics.logEvent(bundle, "Ads_Interstitial_Preload")
                // Any purchase at all ends the branch here: no connectivity observer is added and
                // no preload is attempted.
                if (!SubscriptionManager.getInstance().hasAnyPurchase()) {
                    val liveData = manager.connectivityLiveData
                    val activity = target as FragmentActivity?
                    if (liveData == null) {
                        // The live data is created once per manager and kept on it for later runs.
                        // The activity must be non-null on this path, or activity!! throws.
                        AdLog.debug("g", "preLoadCampaign create ConnectivityLiveData")
                        val created = ConnectivityLiveData()
                        // "connectivity" is the key for the ConnectivityManager system service,
                        // which is why the result can be cast directly.
                        val systemService = activity!!.getSystemService("connectivity")
                        created.connectivityManager = systemService as ConnectivityManager
                        manager.connectivityLiveData = created
                    }
                    // number of observers already registered on the live data
                    val observerCount = (LibraryAccess.get(manager.connectivityLiveData, "mObservers") as SafeIterableMap<*, *>).size()
                    val listener = extra as RefreshListener?
                    if (observerCount <= 0) {
                        // The observer count is read from the live data's mObservers map through
                        // LibraryAccess, and an observer is added only when that count is zero, so
                        // repeated refreshes don't stack CallbackHub observers. The activity that
                        // registers first becomes the lifecycle owner for later runs too.
                        AdLog.debug("g", "preLoadCampaign set ConnectivityLiveData observer")
                        manager.connectivityLiveData.observe(
                            activity!!,
                            CallbackHub(manager, activity, listener, bundle)
                        )
                    }
                    // A preload starts whenever the value is not DISCONNECTED, including while it
                    // is still null before any connectivity update arrives; the last argument is
                    // always false here.
                    if (manager.connectivityLiveData.value != NetworkState.DISCONNECTED) {
                        manager.preloadAction(activity, listener, bundle, false)
                    } else {
                        AdLog.debug("g", "preLoadCampaign disconnected network skip")
                    }
                } else {
                    AdLog.info("g", "preLoadCampaign - skip, subscriber")
                    AdLog.debug("g", "preLoadCampaign, user is subscriber, abort")
                }
            }

            12 -> {
                // Consumes a purchase: payload holds the token, target the BillingManager and
                // extra the listener. A null token throws IllegalArgumentException before the
                // client is touched. A null manager or billingClient throws at the !! checks.
                val manager = target as BillingManager?
                val token = payload as String?
                token ?: throw IllegalArgumentException("Purchase token must be set")
                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
                // consumeAsync returns at once, and the outcome is delivered later to the
                // listener; extra must be non-null, because this cast does not allow null.
                manager!!.billingClient!!.consumeAsync(consumeParams, extra as PurchaseQueryListener)
            }

            13 -> {
                // emoji2's background loader: finds the font provider, hands the executor to its
                // loader and loads through it; a failure is reported before the executor is shut
                // down.
                val self = target!!
                // target must be non-null, and doLoad is called on it by name through
                // LibraryAccess, with the callback and the executor as its two arguments.
                val log = payload as EmojiCompat.MetadataRepoLoaderCallback?
                val directExec = extra as ThreadPoolExecutor?
                LibraryAccess.call(self, "doLoad", log, directExec)
            }

            14 -> {
                val message = target as Context?

                val weakContext: Reference<Context?> = WeakReference(message)

                // getAdvertisingIdInfo blocks, and throws IllegalStateException when called on the
                // main thread, so this branch must run on a background thread. Any exception, a
                // main-thread call included, leaves adInfo null.
                var adInfo: AdvertisingIdClient.Info? = null
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(weakContext.get())
                } catch (e: Exception) {
                    e.localizedMessage
                    e.printStackTrace()
                }
                var detailActivity: String? = null
                if (adInfo != null) {
                    try {
                        detailActivity = adInfo.id
                    } catch (e: NullPointerException) {
                        e.localizedMessage
                        e.printStackTrace()
                    }
                }
                // The handler in payload must be non-null; the callback may be null. It receives the
                // id on the handler's thread.
                val callback = extra as ((String?) -> Unit)?
                val runnable = Runnable {
                    // Passes on whatever the lookup produced: the id string, or null if the lookup
                    // or reading the id failed. The callback is never skipped for a failed lookup.
                    callback?.invoke(detailActivity)
                }
                val loop3 = payload as Handler?
                loop3!!.post(runnable)
            }

            15 -> {
                // Reports a finished worker to the processor's listeners. target is the Processor,
                // payload the worker's future and extra its WorkerWrapper.
                val runnable2 = target as Processor
                val value = payload as ListenableFuture<*>?
                val workSpec = extra as WorkerWrapper?
                var needsReschedule = true
                try {
                    // get() blocks until the future completes. On interruption or execution
                    // failure the flag stays true, so the work is reported as needing a
                    // reschedule. A null future throws at value!!.
                    needsReschedule = value!!.get() as Boolean
                } catch (e: InterruptedException) {
                    // keep the default reschedule flag
                } catch (e: ExecutionException) {
                    // keep the default reschedule flag
                }
                // Removing the entry and notifying listeners both happen under the processor's
                // mLock, read through LibraryAccess, so they cannot interleave with other code
                // that holds that lock.
                synchronized(LibraryAccess.get(runnable2, "mLock")) {
                    val workId = workSpec!!.workGenerationalId
                    val id = workId.workSpecId
                    // The stored wrapper is compared by identity. If a different wrapper now holds
                    // this id, it is left in place and only the listeners are told.
                    val currentRunnable = LibraryAccess.call(runnable2, "getWorkerWrapperUnsafe", id)
                    if (currentRunnable === workSpec) {
                        // runnable hasn't been replaced. Remove it.
                        LibraryAccess.call(runnable2, "cleanUpWorkerUnsafe", id)
                    }
                    androidx.work.Logger.get().debug(
                        androidx.work.Logger.tagWithPrefix("Processor"), Processor::class.java
                            .simpleName + " " + id
                                + " executed; reschedule = " + needsReschedule
                    )
                    // Every listener gets the same id and reschedule flag, including when no
                    // entry was removed.
                    val it: Iterator<ExecutionListener> =
                        (LibraryAccess.get(runnable2, "mOuterListeners") as List<ExecutionListener>).iterator()
                    while (it.hasNext()) {
                        it.next().onExecuted(
                            workId,
                            needsReschedule
                        )
                    }
                }
            }

            16 -> {
                // Only forwards to the static n: target first, then the message from payload and
                // the category from extra.
                val observer = target as com.applovin.impl.adview.a_2?
                val errMessage = payload as String?
                val errorCategory = extra as String?
                com.applovin.impl.adview.a_2.n(observer, errMessage, errorCategory)
            }

            17 -> {
                // Only forwards to the static f: target, then the request from payload and the
                // postback listener from extra.
                val httpTask = target as com.applovin.impl.sdk.network.b_2?
                val request = payload as com.applovin.impl.sdk.network.d_2?
                val listener2 = extra as AppLovinPostbackListener?
                com.applovin.impl.sdk.network.b_2.f(httpTask, request, listener2)
            }

            18 -> {
                // Only forwards to the static c: the SessionManager from target, the Context from
                // payload and the PerfSession from extra.
                val msgText = target as SessionManager?
                val sessContext6 = payload as Context?
                val callback2 = extra as PerfSession?
                SessionManager.c(msgText, sessContext6, callback2)
            }

            19 -> {
                // Branches 19 to 21 each pass one metric and the process state to a static
                // TransportManager helper. Only the metric type and the helper differ: GaugeMetric
                // to f, TraceMetric to c and NetworkRequestMetric to d.
                val manager2 = target as TransportManager?
                val context = payload as GaugeMetric?
                val log2 = extra as ApplicationProcessState?
                TransportManager.f(manager2, context, log2)
            }

            20 -> {
                val context2 = target as TransportManager?
                val log3 = payload as TraceMetric?
                val applicationProcessState = extra as ApplicationProcessState?
                TransportManager.c(context2, log3, applicationProcessState)
            }

            21 -> {
                val transportManager = target as TransportManager?
                val metrics = payload as NetworkRequestMetric?
                val processState = extra as ApplicationProcessState?
                TransportManager.d(transportManager, metrics, processState)
            }

            22 -> {
                // Only forwards to ConfigGetParameterHandler.a: the consumer from target, the
                // parameter key from payload and the ConfigContainer from extra.
                val getParameterConsumer = target as BiConsumer<*, *>?
                val key = payload as String?
                val configContainer = extra as ConfigContainer?
                ConfigGetParameterHandler.a(
                    getParameterConsumer,
                    key,
                    configContainer
                )
            }

            23 -> {
                // show the balloon and place it relative to its anchor (the balloon library's own
                // posted show step)
                val balloon = target as com.skydoves.balloon.Balloon
                val mainAnchor = payload as View
                // placement is passed on without a cast, so the caller must supply the type that
                // the library lambda expects. The lambda is called through LibraryAccess by its
                // exact name, show$lambda$34.
                val placement = extra
                LibraryAccess.callStatic(com.skydoves.balloon.Balloon::class.java, "show\$lambda\$34", balloon, mainAnchor, placement)
            }

            24 -> {
                // orient and position the balloon's arrow towards the anchor (the balloon library's
                // own posted arrow step)
                val balloon = target as com.skydoves.balloon.Balloon
                val anchor = payload as View
                // extra must be an ImageView even though it is passed on as a View; any other view
                // type throws at this cast.
                val arrow: View = extra as ImageView
                LibraryAccess.callStatic(com.skydoves.balloon.Balloon::class.java, "initializeArrow\$lambda\$7\$lambda\$6", balloon, anchor, arrow)
            }

            25 -> {
                // Only forwards to the static h_2.a: target first, then the DownloadRequest from
                // payload and the g_2 from extra.
                val taget = target as com.vungle.ads.internal.downloader.h_2?
                val payload2 = payload as DownloadRequest?
                val extra2 = extra as com.vungle.ads.internal.downloader.g_2?
                com.vungle.ads.internal.downloader.h_2.a(taget, payload2, extra2)
            }

            26 -> {
                // Branches 26 and 27 share the target type and the helper object b_2.a. Branch 26
                // passes a Throwable from payload to a, and branch 27 passes the Call from payload
                // to b, each with its own extra.
                val extra2 = extra as RequestCall?
                val progressStepListener = target as com.vungle.ads.internal.load.b_2?
                com.vungle.ads.internal.load.b_2.a.a(progressStepListener, payload as Throwable?, extra2)
            }

            27 -> {
                val extra2 = extra as com.vungle.ads.internal.network.d_2?
                val progressStepListener = target as com.vungle.ads.internal.load.b_2?
                com.vungle.ads.internal.load.b_2.a.b(progressStepListener, payload as RequestCall?, extra2)
            }

            else -> {
                // Catch-all for every unlisted taskType. It works only when all three slots hold
                // Files or nulls; otherwise a mistyped code fails at these casts.
                val target2 = target as File?
                val payload2 = payload as File?
                val extra2 = extra as File?
                com.vungle.ads.internal.load.d_2.a.b(target2, payload2, extra2)
            }
        }
    }
}
