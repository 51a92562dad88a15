/*
 * Makes one class serve many unrelated roles. The integer `kind` selects the role, and `value`
 * holds the object that role works on: a Glide loader or cache, a `ContentInfo`, a
 * `SettingsFragment`, a DNS mode, a migrations map and others. Each constructor fixes the pairing,
 * and each interface method casts `value` to the type its role expects. The companion object holds
 * shared ad state: the ready flag, the purchase flag, the active activity and the pending
 * dispatch. Its functions read remote config, gate and post a delayed blended interstitial, and
 * push an ads-removed change out to the banner listeners and the active activity.
 */
package app.adapter

import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsetsController
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.WebView

import androidx.activity.result.ActivityResult
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.core.view.SoftwareKeyboardControllerCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.room.migration.Migration
import android.view.MenuItem
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.work.impl.WorkDatabase

import app.callback2.LibraryAccess
import app.bridge.MultiRoleDispatcher
import app.bridge.TaggedHolder
import app.config.AppConfig
import app.config.DispatchRunnable
import app.config.ReadyListener
import app.consent.AdLog
import app.consent.AdSettings
import app.consent.AdState
import app.consent.AdStateListener
import app.consent.BannerAdController
import app.consent.BlendedInterstitialManager
import app.consent.ConsentCallback
import app.consent.InterstitialManager
import app.consent.RefreshListener
import app.reactive.CompletableObserver
import app.remoteconfig.RemoteConfig
import androidx.activity.result.ActivityResultCallback
import app.ui.SettingsFragment
import app.ui.compat.ApiConfig

import com.android.billingclient.api.ProxyBillingActivityV2
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.StreamLocalUriFetcher
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.model.DataUrlLoader
import com.bumptech.glide.load.model.DirectResourceLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.ResourceLoader
import com.bumptech.glide.load.model.UriLoader
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.util.pool.FactoryPools
import com.google.android.gms.internal.play_billing.zzco
import com.google.android.gms.internal.play_billing.zze
import com.google.android.ump.ConsentInformation
import com.melvovio.advertising.BlendedInterstitialManager.InteractionType

import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.SequentialDisposable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationHandler
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TreeMap

import kotlin.NoWhenBranchMatchedException

import okhttp3.Dns

import androidx.webkit.WebViewCompat
import androidx.webkit.internal.WebMessageListenerAdapter
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface

import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.utils.AppUtils
import uk.co.teldera.isubway.utils.BuildFlags

class TaggedAdapter : WebMessageListenerBoundaryInterface, ConsentCallback, AccessibilityViewCommand, MenuItemHoverListener,
    Dns, ActivityResultCallback<Any?>, CompletableObserver, FactoryPools.Factory<Any>,
    ModelLoaderFactory<Any, Any>, UriLoader.LocalUriFetcherFactory<InputStream>, Encoder<Any> {

    // Selects which role this instance plays.
    @JvmField
    val kind: Int

    /**
     * Holds the role object for `kind`. Methods cast it without checking, so calling a method
     * meant for another kind throws `ClassCastException`, or `NullPointerException` where `!!` is
     * used.
     */
    @JvmField
    var value: Any? = null

    /**
     * `flag` is ignored and `value` stays null. `getInstance` builds its singleton this way, with
     * kind 1.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * The cast to `zzco` throws `ClassCastException` if the holder carries any other type.
     */
    constructor(holder: TaggedHolder) {
        kind = 16
        value = holder.value as zzco
    }

    /**
     * General form: the caller must pair `value` with the kind whose methods will be called on it.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    /**
     * Copies the settings map into a new `HashMap` and wraps it read-only. Later changes to
     * `settings` do not show here, and the map cannot be changed through this instance.
     */
    constructor(settings: AdSettings) {
        kind = 13
        value = Collections.unmodifiableMap(HashMap(settings.values))
    }

    /**
     * Kind 5 stores the `WorkDatabase` as is.
     */
    constructor(workDatabase: WorkDatabase) {
        kind = 5
        value = workDatabase
    }

    /**
     * Kind 11: the software keyboard controller of the view, in its compat object.
     */
    constructor(view: View) {
        kind = 11
        // The keyboard controller picks its API 30 or older implementation itself.
        value = SoftwareKeyboardControllerCompat(view)
    }

    /**
     * Also kind 11, but the compat controller is built by `LibraryAccess.construct` from the
     * insets controller. Both constructors therefore yield the same role.
     */
    constructor(controller: WindowInsetsController) {
        kind = 11
        value = LibraryAccess.construct(SoftwareKeyboardControllerCompat::class.java, controller)
    }

    /**
     * Kind 10 backs `getSource`, `m`, `n`, `r` and `toString`, which all cast `value` back to
     * `ContentInfo`.
     */
    constructor(info: ContentInfo) {
        kind = 10
        value = info
    }

    /**
     * Creates a fresh container for the kind. Every kind not listed gets a `LinkedHashMap`, which
     * is the shape `addMigrations` expects. For example, `TaggedAdapter(7)` holds an empty
     * `LinkedHashMap`.
     */
    constructor(kind: Int) {
        this.kind = kind
        value = when (kind) {
            21 -> ArrayDeque<Any>()
            23 -> DataUrlLoader.StreamFactory<Any>()
            25 -> HashMap<Any, Any>()
            // A Glide model cache bounded at 500 entries. The `else` branch of `build` hands it to
            // `HttpGlideUrlLoader`.
            29 -> ModelCache<GlideUrl, GlideUrl>(500)
            else -> LinkedHashMap<Any, Any>()
        }
    }

    companion object {

        @JvmField
        var currentActivity: HomeActivity? = null

        /**
         * `triggerBlendedInterstitial` returns early while this is false.
         */
        @JvmField
        var blendedReady: Boolean = false

        /**
         * Set to true by `removeAdsPurchased`. Nothing shown here sets it back to false.
         */
        @JvmField
        var adsPurchased: Boolean = false

        @JvmField
        var instance: TaggedAdapter? = null

        /**
         * Holds one listener. Setting it again replaces the previous one.
         */
        @JvmField
        var readyListener: ReadyListener? = null

        /**
         * `removeAdsPurchased` calls `removeAds` on this activity when it is set.
         */
        @JvmField
        var activeActivity: HomeActivity? = null

        /**
         * Created on the first call as kind 1 with a null `value`. Every later call returns that
         * same object.
         */
        @JvmStatic
        fun getInstance(): TaggedAdapter {
            if (instance == null) instance = TaggedAdapter(1, false)
            return instance!!
        }

        @JvmStatic
        fun setReadyListener(
            l: ReadyListener?
        ) {
            AppUtils.logDebug("i", "listenForReady")
            readyListener = l
        }

        /**
         * Reads the remote config flag on every call. Nothing is cached, so a config update takes
         * effect on the next call.
         */
        @JvmStatic
        fun isBlendedModeEnabled(): Boolean {
            return RemoteConfig.getInstance().config.getBoolean("ad_interstitial_blended_mode")
        }

        /**
         * Wraps a new platform `CollectionItemInfo` under kind 4.
         */
        @JvmStatic
        fun obtainCollectionItemInfo(
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int,
            heading: Boolean,
            selected: Boolean
        ): TaggedAdapter {
            return TaggedAdapter(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected),
                4
            )
        }

        /**
         * Copies the values `RemoteConfig` holds at call time into `AdFlags`. When blended mode is
         * off, the backoff is the config long truncated to `Int`, so a config value of 90 gives
         * 90. When blended mode is on, the backoff is fixed at 600000. Both ad unit IDs are copied
         * as strings either way.
         */
        @JvmStatic
        fun setAdmobKeys() {
            if (!isBlendedModeEnabled()) {
                app.consent.AdFlags.interstitialBackoffSeconds = RemoteConfig.getInstance().config.getLong("ad_interstitial_backoff_seconds").toInt()
            } else {
                app.consent.AdFlags.interstitialBackoffSeconds = 600000
            }

            // banner
            val adUnitBanner = RemoteConfig.getInstance().config.getString("ad_admob_banner_id")
            // interstitial
            val adUnitInterstitial = RemoteConfig.getInstance().config.getString("ad_admob_interstitial_id")
            AdLog.info("d", "setAdmobKeys banner = $adUnitBanner")
            AdLog.info("d", "setAdmobKeys interstitial = $adUnitInterstitial")
            AdLog.debug("c", "setAdmobKeys banner[" + adUnitBanner + "] interstitial[" + adUnitInterstitial + "]")
            app.consent.AdFlags.bannerAdUnitId = adUnitBanner
            app.consent.AdFlags.interstitialAdUnitId = adUnitInterstitial
        }

        /**
         * Shows a blended interstitial after a short delay when ads are not removed,
         * blended mode is on, the ad system is ready and this is not the first session.
         *
         * @param activity The current activity.
         * @param type The interaction that triggered this check.
         * @param listener Receives the results.
         */
        /** The dispatch that triggerBlendedInterstitial has posted and that has not run yet. */
        @JvmField
        var pendingInteraction: Runnable? = null

        /**
         * `triggerBlendedInterstitial` and `cancelPendingInteraction` share this handler, so
         * `removeCallbacks` searches the same main-thread queue the post went into.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /** Takes a posted, not yet run interstitial dispatch off the main thread's queue. */
        @JvmStatic
        fun cancelPendingInteraction() {
            // Only the runnable stored last can be removed. A dispatch posted earlier and then
            // overwritten in `pendingInteraction` stays queued.
            pendingInteraction?.let { mainHandler.removeCallbacks(it) }
            pendingInteraction = null
        }

        @JvmStatic
        fun triggerBlendedInterstitial(
            activity: FragmentActivity?,
            type: InteractionType?,
            listener: RefreshListener?
        ) {
            // Called before any check runs, and its result is not kept.
            BlendedInterstitialManager.getInstance()

            // The listener is registered before the guards below, so it stays added even when the
            // method returns early.
            InterstitialManager.addListener(listener)
            AppUtils.logDebug("i", "triggerBlendedInterstitial")

            // Activity must not be null
            if (activity == null) {
                return
            }

            val debugBuild = BuildFlags.debug
            // Users with premium access never get the dispatch.
            if (AppUtils.hasPremiumAccess()) {
                return
            }

            val blendedMode = isBlendedModeEnabled()
            if (!blendedMode) {
                return
            }

            // Has the ad system finished loading?
            if (!blendedReady) {
                return
            }

            // No interstitials in the first session
            val appUses = AppUtils.getAppUses(activity)
            // A use count of 0 or 1 counts as the first session and stops here. A count of 2
            // continues.
            if (appUses <= 1L) {
                AppUtils.logDebug("i", "triggerBlendedInterstitial first session so no interstitials")
                return
            }

            // Posting to the main looper runs the dispatch on the main thread after 500 ms,
            // whatever thread called this. The activity stays referenced until the runnable runs,
            // unless cancelPendingInteraction takes it off first.
            val pending = DispatchRunnable(activity, 0, type, listener)
            // Kept so `cancelPendingInteraction` can remove this exact runnable before it runs.
            pendingInteraction = pending
            mainHandler.postDelayed(
                pending,
                500L
            )

        }

        /**
         * Marks ads as removed, notifies the ad state listeners and refreshes the active activity.
         */
        @JvmStatic
        fun removeAdsPurchased() {
            // Sets the local flag and `AdState.adsRemoved`, then tells each banner listener to
            // drop its banner.
            AppUtils.logDebug("i", "removeAdsPurchased")
            adsPurchased = true
            val adState = AdState.getInstance()
            AdLog.debug("r", "setAdvertisingInAppPurchaseState data[A6h5J8ucr6]")
            adState.adsRemoved = true
            AdLog.debug("r", "notifyListenersOfStateChange")
            // Each non-null listener is cast to `BannerAdController`. A listener of another type
            // throws `ClassCastException` partway through the loop, after earlier listeners have
            // already removed their banners.
            for (listener in adState.stateListeners as ArrayList<AdStateListener?>) {
                if (listener != null) {
                    val controller = listener as BannerAdController
                    AdLog.debug("t", "onRemoveAdsStateChange")
                    controller.removeBanner()
                }
            }
            // Copies the field into a local so the null check and the call both see the same
            // activity.
            val activeActivity = activeActivity
            if (activeActivity != null) {
                activeActivity.removeAds()
            }
        }

        /**
         * Records in AdState that the app was opened from a deep link.
         */
        @JvmStatic
        fun onDeepLinkOpened() {
            // Only raises `hasPendingUpdate` in `AdState`. Nothing else is changed here.
            val adState = AdState.getInstance()
            AdLog.debug("r", "onAppOpenedFromDeepLink")
            adState.hasPendingUpdate = true
        }

        /**
         * Returns false when the context is null or the preference key is absent.
         */
        @JvmStatic
        fun isBlendedAdsDebug(context: Context?): Boolean {
            return context?.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE)
                ?.getBoolean("blended_ads_debug", false) ?: false
        }
    }

    /**
     * `value` must be an `ApiConfig` whose disposable is a `SequentialDisposable`. `replace` swaps
     * in the new disposable without disposing the old one.
     */
    override fun onSubscribe(disposable: Disposable) {
        ((value as ApiConfig).disposable as SequentialDisposable).replace(disposable)
    }

    fun getDataClass(): Class<*> {
        return InputStream::class.java
    }

    /**
     * The `!!` throws if `value` is null or if the pool factory returns null.
     */
    override fun create(): Any {
        // `value` is Glide's package-private engine job factory; its pool's own factory builds the
        // job from the factory's four executors, two listeners and the pool.
        val params = value!!
        val pool = LibraryAccess.get(params, "pool")
        return (LibraryAccess.get(pool, "factory") as FactoryPools.Factory<*>).create()!!
    }

    /**
     * The data must be an `InputStream`. An `IOException` from `close` propagates to the caller.
     */
    @Throws(IOException::class)
    fun closeStream(data: Any) {
        return (data as InputStream).close()
    }

    /**
     * Chooses the loader by `kind`. Kinds 23, 24 and 26 need a stream factory, a `Context` and a
     * `Resources` in `value`, respectively. Kind 28 passes this object to `UriLoader` as its
     * fetcher factory. Every other kind needs the `ModelCache` that kind 29 creates.
     */
    override fun build(m: MultiModelLoaderFactory): ModelLoader<Any, Any> {
        when (kind) {
            23 -> {
                return (value as DataUrlLoader.StreamFactory<Any>).build(m) as ModelLoader<Any, Any>
            }
            24 -> {
                return DirectResourceLoader.inputStreamFactory(value as Context).build(m) as ModelLoader<Any, Any>
            }
            26 -> {
                return ResourceLoader.UriFactory(value as Resources).build(m) as ModelLoader<Any, Any>
            }
            28 -> {
                // `UriLoader` later calls back into `build(uri)`, so a kind 28 instance must hold
                // a `ContentResolver`.
                return UriLoader(this) as ModelLoader<Any, Any>
            }
            else -> {
                return HttpGlideUrlLoader(value as ModelCache<GlideUrl, GlideUrl>) as ModelLoader<Any, Any>
            }
        }
    }

    override fun teardown() {
    }

    /**
     * `value` must be the `SettingsFragment` whose views are refreshed after the consent update.
     */
    override fun onConsentInfoUpdated(info: ConsentInformation?) {
        AppUtils.logDebug("V0", "onConsentHandled [$info]")
        (value as SettingsFragment).updateViews()
    }

    /**
     * Reads billing's response code from the result intent. If the activity's `zzc` receiver is
     * set, it is given that code and the extras. A log line is written unless the activity result
     * is `RESULT_OK` (-1) and the billing code is 0; for example, a cancelled dialog with result 0
     * is logged. The activity is always finished.
     */
    override fun onActivityResult(data: Any?) {
        val result = data as ActivityResult
        val activity = value as ProxyBillingActivityV2

        val intent: Intent? = result.data
        val billingResultCode = zze.zzf(intent, "ProxyBillingActivityV2").responseCode

        val receiver: ResultReceiver? = LibraryAccess.get(activity, "zzc") as ResultReceiver?
        if (receiver != null) {
            receiver.send(billingResultCode, intent?.extras)
        }
        val resultCode = result.resultCode
        if (resultCode != -1 || billingResultCode != 0) {
            val message = "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + billingResultCode
            zze.zzl("ProxyBillingActivityV2", message)
        }
        activity.finish()
    }

    fun getSource(): Int {
        return (value as ContentInfo).source
    }

    /**
     * The webkit features this listener reports as supported.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    override fun onItemHoverEnter(menu: MenuBuilder, menuItem: MenuItem) {
        // `value` is appcompat's package-private cascading menu popup; its own hover listener
        // clears the pending sub-menu callbacks and posts the next one, 200 ms later.
        (LibraryAccess.get(value!!, "mMenuItemHoverListener") as MenuItemHoverListener).onItemHoverEnter(menu, menuItem)
    }

    /**
     * Shows the consent form only when one is available, with this adapter as the callback. The
     * `!!` throws if the fragment is no longer attached to an activity.
     */
    override fun onConsentFormLoaded(consentForm: ConsentInformation?) {
        if (consentForm == null) {
            return
        }

        AppUtils.logDebug("V0", "onConsentFormReady [" + consentForm.isConsentFormAvailable + "][" + consentForm.consentStatus + "]")
        if (consentForm.isConsentFormAvailable) {
            val fragment = value as SettingsFragment
            fragment.consentManager.showConsentForm(fragment.activity!!, this)
        }
    }

    /**
     * `value` must be a `ContentResolver`, as for a kind 28 instance.
     */
    override fun build(uri: Uri): DataFetcher<InputStream> {
        return StreamLocalUriFetcher(value as ContentResolver, uri)
    }

    /**
     * Logs the error message, then refreshes the fragment's views the same way a successful update
     * does.
     */
    override fun onConsentError(formError: Exception) {
        AppUtils.logDebug("V0", "onConsentError [" + formError.message + "]")
        (value as SettingsFragment).updateViews()
    }

    /**
     * Removes every pending callback and message on the sub-menu hover handler whose token is this
     * menu.
     */
    override fun onItemHoverExit(m: MenuBuilder, item: MenuItem) {
        (LibraryAccess.get(value!!, "mSubMenuHoverHandler") as Handler).removeCallbacksAndMessages(m)
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = Dns.SYSTEM.lookup(hostname)

        val list: List<InetAddress> = when (value as de.pellatec.truth.e_2?) {
            de.pellatec.truth.e_2.c -> addresses.sortedWith(de.pellatec.truth.f_2(0))
            de.pellatec.truth.e_2.a -> addresses.sortedWith(de.pellatec.truth.f_2(1))
            de.pellatec.truth.e_2.d -> addresses.filterIsInstance<Inet6Address>()
            de.pellatec.truth.e_2.b -> addresses.filterIsInstance<Inet4Address>()
            de.pellatec.truth.e_2.e -> addresses
            else -> throw NoWhenBranchMatchedException()
        }

        val preferred = list.toMutableList()
        val others = ArrayList<InetAddress>()
        for (address in addresses) {
            if (!preferred.contains(address)) {
                others.add(address)
            }
        }

        return preferred
    }

    /**
     * Returns the wrapped `ContentInfo` itself. Only valid for kind 10.
     */
    fun m(): ContentInfo {
        return value as ContentInfo
    }

    /**
     * The clip data of the wrapped `ContentInfo`.
     */
    fun n(): ClipData {
        return (value as ContentInfo).clip
    }

    /**
     * Copies the stream into the file through a 64 KiB buffer borrowed from the `ArrayPool` in
     * `value`. The result is true only if the copy and the first close finish. An `IOException` is
     * logged at debug level when that is enabled, and the method returns false. The `finally`
     * block closes the file again and always returns the buffer to the pool. The input stream is
     * not closed here.
     */
    override fun encode(m: Any, data: File, progressFetcher: Options): Boolean {
        val inputStream = m as InputStream

        val byteArrayPool = value as ArrayPool
        val bArr = byteArrayPool.get(65536, ByteArray::class.java) as ByteArray
        var success = false
        var fileOutputStream: OutputStream? = null
        try {
            fileOutputStream = FileOutputStream(data)
            while (true) {
                val read = inputStream.read(bArr)
                if (read == -1) {
                    break
                }
                fileOutputStream.write(bArr, 0, read)
            }
            fileOutputStream.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close()
                } catch (unused: IOException) {
                }
            }
            byteArrayPool.put(bArr)
        }
        return success
    }

    /**
     * Forwards completion to the observer held in the `ApiConfig`.
     */
    override fun onComplete() {
        return ((value as ApiConfig).observer as CompletableObserver).onComplete()
    }

    /**
     * Forwards the error unchanged to that same observer.
     */
    override fun onError(e: Throwable) {
        return ((value as ApiConfig).observer as CompletableObserver).onError(e)
    }

    override fun onPostMessage(view: WebView, msgObj: InvocationHandler, sourceOrigin: Uri, isMainFrame: Boolean, replyProxyInterfaceHandler: InvocationHandler) {
        // The webkit library's own adapter turns the message, its ports and the reply proxy into
        // their compat types and hands them to the callback in `value`.
        val callback = value as WebViewCompat.WebMessageListener
        WebMessageListenerAdapter(callback).onPostMessage(view, msgObj, sourceOrigin, isMainFrame, replyProxyInterfaceHandler)
    }

    override fun perform(view: View, eventType: AccessibilityViewCommand.CommandArguments?): Boolean {
        // Closes the drawer view unless its lock mode is 2.
        val drawer = value as DrawerLayout
        // Returns true only when it actually closed the drawer. A drawer that is already closed
        // yields false.
        if (drawer.isDrawerOpen(view) && drawer.getDrawerLockMode(view) != 2) {
            drawer.closeDrawer(view, true)
            return true
        }
        return false
    }

    /**
     * The theme is not used. The raw resource is opened from `res` alone.
     */
    fun openRawResource(i: Int, theme: Resources.Theme?, res: Resources): Any {
        return res.openRawResource(i)
    }

    /**
     * The flags of the wrapped `ContentInfo`.
     */
    fun r(): Int {
        return (value as ContentInfo).flags
    }

    /**
     * Requires the `LinkedHashMap` that the default branch of the kind constructor creates.
     * Migrations are grouped by start version, each group in a `TreeMap` keyed by end version.
     * Adding 1→2 and then 1→3 gives one group with keys 2 and 3. A second 1→2 logs a warning and
     * replaces the first.
     */
    fun addMigrations(vararg migrations: Migration) {
        for (migration in migrations) {
            val startVersion = migration.startVersion
            val migrationsByStart = value as LinkedHashMap<Int, TreeMap<Int, Migration>>
            val targetMap = migrationsByStart.getOrPut(startVersion) { TreeMap<Int, Migration>() }
            val endVersion = migration.endVersion
            if (targetMap.containsKey(endVersion)) {
                Log.w("ROOM", "Overriding migration " + targetMap[endVersion] + " with " + migration)
            }
            targetMap[endVersion] = migration
        }
    }

    override fun toString(): String {
        // Only kind 10 prints its `ContentInfo`. Every other kind uses the default object string.
        return when (this.kind) {
            10 -> "ContentInfoCompat{${this.value as ContentInfo}}"
            else -> super.toString()
        }
    }
}
