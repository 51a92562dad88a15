package app.config

import app.consent.AdLog
import app.consent.BlendedInterstitialManager
import app.consent.ConnectivityLiveData
import app.consent.NetworkObserver
import app.consent.RefreshListener
import app.consent.SubscriptionState
import app.route2.ClickDispatcher
import app.ui.DebugInfoFragment
import app.ui.compat.ActivitySearchBinding
import app.analytics.Analytics
import app.search.EmojiCompatLoader
import app.search.EmojiFontLoader
import app.search.ShutdownCallback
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
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowOrientationRules
import com.skydoves.balloon.radius.RadiusLayout
import com.skydoves.balloon.vectortext.VectorTextView
import com.vungle.ads.internal.downloader.DownloadRequest
import androidx.core.view.I
import androidx.core.view.Q_2
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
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
import purchases.ConsumeRequest
import products.ProductSku
import util.DimensionUtils
import deferred.LazyValue
import logging.AdLogger
import async.AsyncUtilsKt
import net.RequestCall

/**
 * A single Runnable whose work is picked by taskType; the three untyped slots are cast inside each
 * branch, so a slot of the wrong type fails with ClassCastException only when run() executes, not
 * when the object is built.
 */
class DispatchRunnable : Runnable {
    // selects which task run() performs
    @JvmField
    val taskType: Int
    @JvmField
    val payload: Any?
    @JvmField
    val target: Any?
    @JvmField
    val extra: Any?

    constructor(payload: BlendedInterstitialManager?, target: FragmentActivity?, extra: RefreshListener?) {
        // This constructor always selects branch 11, whose casts match these three parameter
        // types.
        taskType = 11
        this.payload = payload
        this.target = target
        this.extra = extra
    }

    /**
     * Argument order is target, taskType, payload, extra, which differs from the field order;
     * swapping target and payload only shows up later as a cast failure in run().
     */
    constructor(target: Any?, taskType: Int, payload: Any?, extra: Any?) {
        this.taskType = taskType
        this.payload = payload
        this.target = target
        this.extra = extra
    }

    override fun run() {
        when (taskType) {
            0 -> {
                val interactionType = payload as InteractionType?
                val listener = extra as RefreshListener?
                val fa = target as FragmentActivity?
                if (fa != null) {
                    try {
                        // Interaction is handled only once the activity is at least RESUMED; an
                        // earlier state skips it silently.
                        if ((fa.lifecycle as LifecycleRegistry).d.compareTo(Lifecycle.State.RESUMED) >= 0) {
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
                // Payload must be a non-null list; a null element throws from the !!, and an empty
                // list adds no buttons.
                for (sku in payload as List<ProductSku?>) {
                    df.addButton(
                        "Buy " + sku!!.title, ClickDispatcher(4, df, sku), extra as LinearLayout?
                    )
                }
            }

            2 -> {
                val block = payload as NoArgFunction<*>?
                val addApp = extra as OneArgFunction<*, *>?
                val inAppReferral = target as E0_2?
                E0_2.a(inAppReferral, block, addApp)
            }

            3 -> {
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
                // This one bundle is logged and then handed to NetworkObserver and loadCampaign,
                // so all three carry the same source and type keys.
                val bundle = Bundle()
                bundle.putString("source", "refresh")
                bundle.putString("type", "blended")
                Analytics.logEvent(bundle, "Ads_Interstitial_Preload")
                // The preload event above is logged for subscribers too; only the loading is
                // skipped.
                if (!SubscriptionState.getInstance().isSubscriber) {
                    val liveData = manager.connectivityLiveData
                    val activity = target as FragmentActivity?
                    if (liveData == null) {
                        AdLog.debug("g", "preLoadCampaign create ConnectivityLiveData")
                        val created = ConnectivityLiveData()
                        val systemService = activity!!.getSystemService("connectivity")
                        created.connectivityManager = systemService as ConnectivityManager
                        manager.connectivityLiveData = created
                    }
                    // number of observers already registered on the live data
                    val observerCount = manager.connectivityLiveData.b.f
                    val listener = extra as RefreshListener?
                    if (observerCount <= 0) {
                        AdLog.debug("g", "preLoadCampaign set ConnectivityLiveData observer")
                        manager.connectivityLiveData.observe(
                            activity!!,
                            NetworkObserver(manager, activity, listener, bundle)
                        )
                    }
                    // A value that was never set is not DISCONNECTED, so the load also goes ahead
                    // before the first connectivity update.
                    if (manager.connectivityLiveData.value != NetworkState.DISCONNECTED) {
                        manager.loadCampaign(activity, listener, bundle, false)
                    } else {
                        AdLog.debug("g", "preLoadCampaign disconnected network skip")
                    }
                } else {
                    AdLog.info("g", "preLoadCampaign - skip, subscriber")
                    AdLog.debug("g", "preLoadCampaign, user is subscriber, abort")
                }
            }

            12 -> {
                val manager = target as BillingManager?
                val token = payload as String?
                token ?: throw IllegalArgumentException("Purchase token must be set")
                val consumeParams = ConsumeRequest()
                consumeParams.purchaseToken = token
                manager!!.billingClient!!.e(consumeParams, extra as PurchaseQueryListener?)
            }

            13 -> {
                val self = target as EmojiCompatLoader
                val log = payload as AdLogger?
                val directExec = extra as ThreadPoolExecutor?
                try {
                    // A missing provider becomes a RuntimeException, which the catch below reports
                    // before shutting the executor down.
                    val providerInfo = Analytics.findProvider(self.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val current = providerInfo.loader as EmojiFontLoader
                    // The executor is set under the loader's lock, and before load is called.
                    synchronized(current.lock) {
                        current.executor = directExec
                    }
                    providerInfo.loader
                        .load(ShutdownCallback(log, directExec))
                } catch (t: Throwable) {
                    log!!.reportFailure(t)
                    directExec!!.shutdown()
                }
            }

            14 -> {
                val message = target as Context?

                val weakContext: Reference<Context?> = WeakReference(message)

                var adInfo: AdvertisingIdClient.Info? = null
                try {
                    // Any failure here is printed and leaves adInfo null, so the posted runnable
                    // receives a null id.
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
                // The handler in payload must be non-null; the binding may be null.
                val runnable = AsyncUtilsKt(
                    detailActivity,
                    extra as ActivitySearchBinding?
                )
                val loop3 = payload as Handler?
                loop3!!.post(runnable)
            }

            15 -> {
                val runnable2 = target as androidx.work.impl.f_2
                val value = payload as androidx.work.impl.utils.futures.b_2<*>?
                val workSpec = extra as androidx.work.impl.v_2?
                var needsReschedule = true
                try {
                    needsReschedule = value!!.get() as Boolean
                } catch (e: InterruptedException) {
                    // keep the default reschedule flag
                } catch (e: ExecutionException) {
                    // keep the default reschedule flag
                }
                // The lookup, the conditional removal and the listener calls share one
                // synchronized block, so nothing else holding the same lock can swap the entry
                // between the check and the removal.
                synchronized(runnable2.k) {
                    val workId = DimensionUtils.toWorkId(
                        workSpec!!.f
                    )
                    val id = workId.id
                    val currentRunnable = runnable2.c(id)
                    // Identity check: an entry that was replaced under the same id is left in
                    // place, yet the listeners below are still notified either way.
                    if (currentRunnable === workSpec) {
                        // runnable hasn't been replaced. Remove it.
                        runnable2.b(id)
                    }
                    androidx.work.Logger.d().a(
                        androidx.work.impl.f_2.l, androidx.work.impl.f_2::class.java
                            .simpleName + " " + id
                                + " executed; reschedule = " + needsReschedule
                    )
                    // Every listener in j gets the same id and reschedule flag, including when no
                    // entry was removed.
                    val it: Iterator<androidx.work.impl.c_2> =
                        (runnable2.j as ArrayList<androidx.work.impl.c_2>).iterator()
                    while (it.hasNext()) {
                        it.next().c(
                            workId,
                            needsReschedule
                        )
                    }
                }
            }

            16 -> {
                val observer = target as com.applovin.impl.adview.a_2?
                val errMessage = payload as String?
                val errorCategory = extra as String?
                com.applovin.impl.adview.a_2.n(observer, errMessage, errorCategory)
            }

            17 -> {
                val httpTask = target as com.applovin.impl.sdk.network.b_2?
                val request = payload as com.applovin.impl.sdk.network.d_2?
                val listener2 = extra as AppLovinPostbackListener?
                com.applovin.impl.sdk.network.b_2.f(httpTask, request, listener2)
            }

            18 -> {
                val msgText = target as SessionManager?
                val sessContext6 = payload as Context?
                val callback2 = extra as PerfSession?
                SessionManager.c(msgText, sessContext6, callback2)
            }

            19 -> {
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
                // show the balloon and place it relative to its anchor
                val balloon = target as com.skydoves.balloon.Balloon
                val mainAnchor = payload as View
                val placement = extra as com.skydoves.balloon.k_2?
                if (balloon.d(mainAnchor)) {
                    val builder = balloon.c
                    balloon.h = true
                    val dismissDelay = builder.A
                    // -1 means no timed runnable; any other value posts the runnable after that
                    // many milliseconds.
                    if (dismissDelay != -1L) {
                        ((balloon.j as LazyValue<*>).value as Handler)
                            .postDelayed((balloon.k as LazyValue<*>).value as com.skydoves.balloon.b_2, dismissDelay)
                    }
                    val views = balloon.d
                    val text = views.text as VectorTextView
                    val card: View = views.card as RadiusLayout
                    balloon.k(text, card)
                    (views.root as FrameLayout).measure(0, 0)
                    val bodyWindow = balloon.f
                    bodyWindow.width = balloon.i()
                    bodyWindow.height = balloon.h()
                    val params = FrameLayout.LayoutParams(-1, -1)
                    (views.text as VectorTextView).layoutParams = params
                    val arrowSize = builder.j
                    val arrowParams = FrameLayout.LayoutParams(arrowSize, arrowSize)
                    val arrow = views.arrow as ImageView
                    arrow.layoutParams = arrowParams
                    arrow.alpha = builder.w
                    arrow.setPadding(0, 0, 0, 0)
                    val arrowColor = builder.i
                    // Int.MIN_VALUE marks an unset arrow colour, so the tint falls back to
                    // builder.p.
                    if (arrowColor != Int.MIN_VALUE) {
                        arrow.imageTintList = ColorStateList.valueOf(arrowColor)
                    } else {
                        arrow.imageTintList = ColorStateList.valueOf(builder.p)
                    }
                    arrow.outlineProvider = ViewOutlineProvider.BOUNDS
                    // Posted rather than run inline, so branch 24 reads the card's position and
                    // size after this pass instead of now.
                    card.post(DispatchRunnable(balloon, 24, mainAnchor, arrow))
                    balloon.j()
                    val overlayWindow = balloon.g
                    val animationStyle = builder.C
                    if (builder.D == Int.MIN_VALUE) {
                        when (com.skydoves.balloon.f_2.`$SwitchMap$com$skydoves$balloon$ArrowOrientation`[builder.F.ordinal]) {
                            1 -> overlayWindow.animationStyle = 2132017199
                            else -> overlayWindow.animationStyle = 2132017200
                        }
                    } else {
                        overlayWindow.animationStyle = animationStyle
                    }
                    // Int.MIN_VALUE means no custom style, so the ordinal of builder.E picks one;
                    // ordinals above 4 leave the window's style unchanged.
                    if (animationStyle == Int.MIN_VALUE) {
                        val animation = builder.E.ordinal
                        if (animation != 0) {
                            if (animation != 1) {
                                if (animation != 2) {
                                    if (animation != 3) {
                                        if (animation == 4) {
                                            bodyWindow.animationStyle = 2132017202
                                        }
                                    } else {
                                        val contentView = bodyWindow.contentView
                                        // 4 is INVISIBLE: the content stays hidden until the
                                        // posted runnable runs with duration builder.G.
                                        contentView.visibility = 4
                                        val revealDuration = builder.G
                                        contentView.post(L1(contentView, revealDuration, 2))
                                        bodyWindow.animationStyle = 2132017201
                                    }
                                } else {
                                    bodyWindow.animationStyle = 2132017199
                                }
                            } else {
                                bodyWindow.animationStyle = 2132017198
                            }
                        } else {
                            bodyWindow.animationStyle = 2132017200
                        }
                    } else {
                        bodyWindow.animationStyle = animationStyle
                    }
                    (views.content as FrameLayout).post(com.skydoves.balloon.d_2(balloon, 0))
                    // Placement must be non-null; ordinals other than 0, 1 and 2 throw
                    // NoWhenBranchMatchedException.
                    val placementType = placement!!.e.ordinal
                    val directionFactor = builder.K
                    val align = placement.c
                    val anchor = placement.a
                    val yOffset = placement.d
                    val pair: Pair<Int, Int>
                    if (placementType != 0) {
                        if (placementType != 1) {
                            if (placementType != 2) {
                                throw NoWhenBranchMatchedException()
                            }
                            // Worked example: anchor 200x100, balloon 120x60, factor 1, yOffset 0,
                            // alignment 3 gives x = (100 - 60) = 40, y = -50, centring the balloon
                            // horizontally with its top at the anchor's middle.
                            val halfAnchorWidth = DimensionUtils.round(anchor.measuredWidth * 0.5f)
                            val halfAnchorHeight = DimensionUtils.round(anchor.measuredHeight * 0.5f)
                            val halfBalloonWidth = DimensionUtils.round(balloon.i() * 0.5f)
                            val halfBalloonHeight = DimensionUtils.round(balloon.h() * 0.5f)
                            val alignment = align.ordinal
                            if (alignment != 0) {
                                if (alignment != 1) {
                                    if (alignment != 2) {
                                        if (alignment != 3) {
                                            throw NoWhenBranchMatchedException()
                                        }
                                        pair = Pair(
                                            (halfAnchorWidth - halfBalloonWidth) * directionFactor,
                                            -halfAnchorHeight + yOffset
                                        )
                                    } else {
                                        pair = Pair(
                                            (halfAnchorWidth - halfBalloonWidth) * directionFactor,
                                            -(balloon.h() + halfAnchorHeight) + yOffset
                                        )
                                    }
                                } else {
                                    pair = Pair(
                                        halfAnchorWidth * directionFactor,
                                        -halfBalloonHeight - halfAnchorHeight + yOffset
                                    )
                                }
                            } else {
                                pair = Pair(
                                    (halfAnchorWidth - balloon.i()) * directionFactor,
                                    -halfBalloonHeight - halfAnchorHeight + yOffset
                                )
                            }
                        } else {
                            // Placement type 1 applies only the y offset, leaving the balloon at
                            // the anchor's left edge.
                            pair = Pair(0, yOffset)
                        }
                    } else {
                        // Offsets here are relative to the anchor's bottom-left corner, as
                        // showAsDropDown uses; e.g. alignment 2 with anchor height 100 and balloon
                        // height 60 gives y = -160, so the balloon's bottom meets the anchor's
                        // top.
                        val halfAnchorWidth = DimensionUtils.round(anchor.measuredWidth * 0.5f)
                        val halfAnchorHeight = DimensionUtils.round(anchor.measuredHeight * 0.5f)
                        val halfBalloonWidth = DimensionUtils.round(balloon.i() * 0.5f)
                        val halfBalloonHeight = DimensionUtils.round(balloon.h() * 0.5f)
                        val alignment = align.ordinal
                        if (alignment != 0) {
                            if (alignment != 1) {
                                if (alignment != 2) {
                                    if (alignment != 3) {
                                        throw NoWhenBranchMatchedException()
                                    }
                                    pair = Pair(
                                        (halfAnchorWidth - halfBalloonWidth) * directionFactor,
                                        yOffset
                                    )
                                } else {
                                    val xOffset = (halfAnchorWidth - halfBalloonWidth) * directionFactor
                                    val balloonHeight = balloon.h()
                                    pair = Pair(
                                        xOffset,
                                        -(anchor.measuredHeight + balloonHeight) + yOffset
                                    )
                                }
                            } else {
                                pair = Pair(
                                    anchor.measuredWidth * directionFactor,
                                    -(halfBalloonHeight + halfAnchorHeight) + yOffset
                                )
                            }
                        } else {
                            // The balloon's whole width is moved left so its right edge lines up
                            // with the anchor's left edge, before the factor is applied.
                            pair = Pair(
                                -balloon.i() * directionFactor,
                                -(halfBalloonHeight + halfAnchorHeight) + yOffset
                            )
                        }
                    }
                    // The x offsets above are all multiplied by builder.K, so its sign decides
                    // which side they move towards.
                    bodyWindow.showAsDropDown(mainAnchor, pair.first, pair.second)
                }
            }

            24 -> {
                // orient and position the balloon's arrow towards the anchor
                val balloon = target as com.skydoves.balloon.Balloon
                val anchor = payload as View
                val arrow: View = extra as ImageView
                val builder = balloon.c
                val rules = builder.m
                val alignFixed = ArrowOrientationRules.ALIGN_FIXED
                // Unless already ALIGN_FIXED, the orientation may flip once from the on-screen
                // positions; setting ALIGN_FIXED afterwards stops later runs from flipping it
                // again.
                if (rules != alignFixed) {
                    val rect = Rect()
                    anchor.getGlobalVisibleRect(rect)
                    val location = intArrayOf(0, 0)
                    balloon.f.contentView.getLocationOnScreen(location)
                    val vertical = builder.n
                    val top = ArrowOrientation.TOP
                    // location holds the content window's on-screen top-left and rect the anchor's
                    // visible bounds.
                    if (vertical == top && location[1] < rect.bottom) {
                        builder.n = ArrowOrientation.BOTTOM
                        builder.m = alignFixed
                    } else if (vertical == ArrowOrientation.BOTTOM && location[1] > rect.top) {
                        builder.n = top
                        builder.m = alignFixed
                    }
                    // Re-read after the vertical check; a value just set to TOP or BOTTOM cannot
                    // match START or END, so at most one axis flips per run.
                    val horizontal = builder.n
                    val start = ArrowOrientation.START
                    if (horizontal == start && location[0] < rect.right) {
                        builder.n = ArrowOrientation.END
                        builder.m = alignFixed
                    } else if (horizontal == ArrowOrientation.END && location[0] > rect.left) {
                        builder.n = start
                        builder.m = alignFixed
                    }
                    balloon.j()
                }
                var orientation = builder.n
                // swap START and END when right-to-left support is on
                if (builder.J) {
                    val ordinal = orientation.ordinal
                    if (ordinal != 2) {
                        if (ordinal == 3) {
                            orientation = ArrowOrientation.START
                        }
                    } else {
                        orientation = ArrowOrientation.END
                    }
                }
                val ordinal = orientation.ordinal
                val views = balloon.d
                // Ordinal 0 rotates 180, 1 rotates 0, 2 rotates -90 and 3 rotates 90.
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal == 3) {
                                arrow.rotation = 90.0f
                                val cardX = (views.card as RadiusLayout).x
                                val card: View = views.card as RadiusLayout
                                arrow.x = cardX + card.width - 1
                                arrow.y = balloon.g(anchor)
                                card.width
                                arrow.y
                                arrow.foreground = null
                            }
                        } else {
                            arrow.rotation = -90.0f
                            // The +1 / -1 overlaps the arrow one pixel onto the card edge; e.g.
                            // card x 50 and arrow size 20 give arrow x 31, ending at 51.
                            arrow.x = (views.card as RadiusLayout).x - builder.j + 1
                            arrow.y = balloon.g(anchor)
                            arrow.y
                            arrow.foreground = null
                        }
                    } else {
                        arrow.rotation = 0.0f
                        arrow.x = balloon.f(anchor)
                        arrow.y = (views.card as RadiusLayout).y - builder.j + 1
                        arrow.x
                        arrow.foreground = null
                    }
                } else {
                    arrow.rotation = 180.0f
                    arrow.x = balloon.f(anchor)
                    val cardY = (views.card as RadiusLayout).y
                    val card: View = views.card as RadiusLayout
                    arrow.y = cardY + card.height - 1
                    val animatorMap: WeakHashMap<*, *>? = Q_2.a
                    I.k(arrow, 0.0f)
                    arrow.x
                    card.height
                    arrow.foreground = null
                }
                // 8 is GONE and 0 is VISIBLE, chosen by builder.h.
                arrow.visibility = if (!builder.h) 8 else 0
            }

            25 -> {
                val taget = target as com.vungle.ads.internal.downloader.h_2?
                val payload2 = payload as DownloadRequest?
                val extra2 = extra as com.vungle.ads.internal.downloader.g_2?
                com.vungle.ads.internal.downloader.h_2.a(taget, payload2, extra2)
            }

            26 -> {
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
                val target2 = target as File?
                val payload2 = payload as File?
                val extra2 = extra as File?
                com.vungle.ads.internal.load.d_2.a.b(target2, payload2, extra2)
            }
        }
    }
}
