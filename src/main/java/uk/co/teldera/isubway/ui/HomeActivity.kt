/*
 * Runs the app's main screen: a map fragment kept in R.id.mainContent, other screens swapped in
 * over it, plus the drawer, consent, ads, subscriptions and incoming intents. onCreate resets
 * stored ad consent when remote-config limits are met, sets up billing, shortcuts, drawer and map,
 * then routes the launch intent through processIntent. Drawer clicks pass through
 * onDrawerItemSelected, showMenuFragment and showFragment to switchToMap or
 * switchToSimpleFragment, each of which calls detachCurrentFragment to hide the map rather than
 * remove it. Each onStart resets consentChecked and posts UiTask 13, leading to
 * checkConsentAndAds, which shows a consent form, calls setupAdvertising or removes ads.
 */
package uk.co.teldera.isubway.ui

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentTransaction
import app.adapter.TaggedAdapter
import app.ads.consent.AdConsentHelper
import app.consent.AdLog
import app.consent.BannerAdController
import app.consent.ConsentManager
import app.consent.InterstitialRefreshScheduler
import app.consent.RefreshListener
import app.consent.RefreshManager
import app.consent.BlendedInterstitialManager
import app.consent.InterstitialCheckTask
import app.consent.InterstitialManager
import app.consent.InterstitialManager2
import app.analytics.AdLogger
import app.analytics.Analytics
import app.listeners.BillingPurchaseListener
import app.bridge.MultiRoleDispatcher
import app.bridge.OnBoardingInterface
import app.listeners.PurchaseUpdateListener
import app.callback2.ActionRunnable2
import app.bridge.TaggedHolder
import androidx.core.content.ContextCompat
import app.config.ConfigListener
import app.remoteconfig.RemoteConfig as RemoteConfigManager
import app.config.AppConfig
import app.config.AppLifecycleObserver
import app.config.OnboardingConsent
import app.config.ReadyListener
import app.config.StartupTask
import app.data.Repositories
import app.drawer.DrawerItemListener
import app.drawer.DrawerRow
import app.geometry.MapDelayedRunnable
import app.geometry.MapFragment
import app.geometry.OverlayUpdater
import app.pellavan.CarriageExitManager
import app.push.NotificationRouter
import app.tasks.SwitchRunnable
import app.ui.AboutFragment
import app.ui.ActionRunnable
import app.ui.ArrivalBoardSelectionFragment
import app.ui.BaseFragment
import app.ui.BusStopFragment
import app.ui.DebugInfoFragment
import app.ui.DrawerArrowToggleListener
import app.ui.DispatchRunnable
import app.ui.DrawerBaseActivity
import app.ui.HomeActivityCallbacks
import app.ui.HomeConsentListener
import app.ui.HomeNavigationTask
import app.ui.HomeRedirectFragment
import app.ui.HomeTimer
import app.ui.InterstitialCountdown
import app.ui.LineNotificationSettingsFragment
import app.ui.LineStatusFragment
import app.ui.MapLinesFragment
import app.ui.MultiTaskListener
import app.ui.NotificationFragment
import app.ui.NotificationSettingsFragment
import app.ui.PromoFragment
import app.ui.RoutePlannerOpener
import app.ui.RoutePlannerResultFragment
import app.ui.RouteResultFragment
import app.ui.SearchListFragment
import app.ui.SettingsFragment
import app.ui.StationInfoHoldFragment
import app.ui.StationMapFragment
import app.ui.StationTabsFragment
import app.ui.UiTask
import app.ui.UpsellManager
import app.upsell.UpsellController
import app.viewmodel.ProgressViewModel
import app.viewmodel.SearchViewModel
import app.viewmodel.StatusViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.android.ump.ConsentInformation
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.melvovio.advertising.BlendedInterstitialManager.InteractionType
import com.melvovio.advertising.ConsentDetector.AdConfiguration
import com.melvovio.billing.BillingManager
import com.melvovio.subscription.library.BaseSubscriptionFragment
import com.melvovio.subscription.library.BillingHandler.InitialisationState
import com.melvovio.subscription.library.Logger
import com.melvovio.subscription.library.SubscriptionHelper
import com.melvovio.subscription.library.SubscriptionManager
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import uk.co.teldera.isubway.beta.BetaFeedbackDatabaseHandler
import uk.co.teldera.isubway.drawer.MXDrawerLayout
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.model.StationSearchResult
import uk.co.teldera.isubway.utils.AppUtils

/**
 * The interfaces tie this screen into other managers. Drawer rows call onDrawerItemSelected.
 * TaggedAdapter.setReadyListener registers it as a ReadyListener in onCreate and in
 * setupAdvertising. Dialog dismissals call onDismiss. The refresher calls the interstitial
 * callbacks. The purchase check answers through the OnBoardingInterface methods.
 */
class HomeActivity :
    DrawerBaseActivity(),
    DrawerItemListener,
    ReadyListener,
    DialogInterface.OnDismissListener,
    RefreshListener,
    OnBoardingInterface {

    /**
     * The one map instance for this activity. detachCurrentFragment hides it instead of removing
     * it, so its state survives while other screens are shown. Many methods dereference it with
     * !!, so they rely on onCreate having created or restored it, and onDestroy sets it back to
     * null.
     */
    var mapFragment: MapFragment? = null

    /**
     * Set in onCreate from activity_home_main_layout and given the two-colour layered background
     * there.
     */
    var mainLayout: RelativeLayout? = null
    /**
     * Created by setupAdvertising only while null, so one banner controller is built per activity
     * instance, however often ads are set up again.
     */
    var bannerAd: BannerAdController? = null

    /**
     * Built in onCreate with mode 3 and added to SubscriptionManager there. onStart adds it again
     * only when billing had not been initialised.
     */
    var billingListener: BillingPurchaseListener? = null
    /**
     * onStart replaces this with a new dispatcher (mode 5) on every start. purchaseCheck is lazy,
     * so it captures whichever dispatcher exists on first access, and the !! in it throws if it is
     * read before the first onStart.
     */
    var onboardingInterface: MultiRoleDispatcher? = null

    /** The start's purchase check (mode 0), one per screen: addListener keeps one of each. */
    val purchaseCheck by lazy { PurchaseUpdateListener(onboardingInterface!!, this) }

    /**
     * StatusViewModel taken from TaggedHolder in onCreate. onResume reads its top and bottom
     * insets and, when both are still 0, installs the window-insets listener again.
     */
    @JvmField
    var insetsState: StatusViewModel? = null
    /**
     * ProgressViewModel from onCreate. Its count is passed to the route planner as
     * "selected_timezone". Its position is set to -1 when the map is shown without arguments, and
     * on a landscape phone showing the station card or map selection.
     */
    var railViewModel: ProgressViewModel? = null

    /**
     * Only one of the two refreshers is wired up in onCreate: this one when blended mode is off,
     * blendedRefresher when it is on. onPause cancels this one's countdown in the non-blended
     * case.
     */
    val interstitialRefresher: InterstitialRefreshScheduler
    /**
     * Shared singleton from RefreshManager.getInstance(). onCreate hands it this activity through
     * a WeakReference so the singleton does not keep a destroyed screen reachable.
     */
    val blendedRefresher: RefreshManager
    /**
     * Singleton whose consentInformation and consentForm are read by checkConsentAndAds and
     * setupAdvertising to decide whether a consent form must be shown first.
     */
    @JvmField
    val consentManager: ConsentManager

    /**
     * Mode-1 callbacks whose canShowInterstitial() gates both canShowMinorInterstitial and the
     * interstitial branch of setupAdvertising. In blended mode it is also the refresher's
     * permission listener.
     */
    val refreshCallback = HomeActivityCallbacks(this, 1)
    /**
     * Set the first time setupAdvertising starts an interstitial check. Later calls on this
     * instance only log, because nothing in this class resets it.
     */
    var interstitialRequested = false

    /**
     * Holds the last URI accepted by handleDeepLink, meaning one with one of the two configured
     * schemes. It is stored before the delayed ActionRunnable runs.
     */
    @JvmField
    var pendingDeepLink: Uri? = null

    /**
     * Runs during construction, before onCreate. AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED, and a constructor-time call meets that.
     */
    init {
        // The drawer starts on the map entry. onCreate passes this value to setDrawerItems so the
        // map row is highlighted first.
        selectedItem = R.id.drawer_map
        interstitialRefresher = InterstitialRefreshScheduler()
        interstitialRefresher.apply {
            retryCount = 0L
            shown = false
            // 5400 s (90 minutes) between interstitial refreshes, at most 2 ads in a period.
            backoffSeconds = 5400L
            maxAdsPerPeriod = 2L
            lastRefreshTime = 60L
        }
        // Both managers are process-wide singletons, so the settings applied to them in onCreate
        // are seen by any other code that uses them.
        blendedRefresher = RefreshManager.getInstance()
        consentManager = ConsentManager.getInstance()
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeActivityCallbacks(this, 2))
    }

    /**
     * The last station id opened in StationInfoHoldFragment. If that screen is later requested
     * without arguments, this id is reused: after opening station 42,
     * showFragment("StationInfoHoldFragment", null, null) builds arguments holding 42.
     */
    var stationId = 0

    /**
     * Set by setupAdvertising when consent is required but the form has not loaded yet, just
     * before it posts UiTask 5 to run after 5000 ms.
     */
    @JvmField
    var waitingForConsentForm = false

    /**
     * showInteractionIndicator starts an InterstitialCountdown only while this is null, so
     * repeated triggers recolour the indicator without stacking timers.
     */
    @JvmField
    var interactionTimer: CountDownTimer? = null

    /**
     * Turns off ad surfaces for users who should see none. It unregisters this activity from
     * interstitial callbacks and hides the bottom bar and banner. checkConsentAndAds calls it for
     * subscribers, and setupAdvertising calls it when ads are marked purchased.
     */
    fun removeAds() {
        AppUtils.log("HomeActivity", "onAdsRemoved")
        BlendedInterstitialManager.getInstance()
        val listeners = InterstitialManager.listeners
        // InterstitialManager.listeners is shared, so removal happens under its lock, the same object that
        // guards it elsewhere.
        synchronized(listeners) {
            listeners.remove(this)
        }

        // The visibility checks make repeated calls harmless. findViewById(...)!! throws if called
        // before setContentView, so this method needs onCreate's layout.
        if (findViewById<View>(R.id.activity_home_bottom_bar_container)!!.visibility != View.GONE) {
            findViewById<View>(R.id.activity_home_bottom_bar_container)!!.visibility = View.GONE
        }
        // The carriage-exit reload below runs only when the banner was still visible, so only the
        // first call that actually hides the banner triggers it.
        if (findViewById<View>(R.id.activity_home_bannerLayout)!!.visibility != View.GONE) {
            findViewById<View>(R.id.activity_home_bannerLayout)!!.visibility = View.GONE

            // Only a manager already stored in AppConfig is reloaded. onCreate creates one if it
            // is missing, so after onCreate this check normally passes.
            if (AppConfig.getInstance().exitManager != null) {
                AppUtils.log("HomeActivity", "onAdsRemoved carriage exits check")
                (AppConfig.getInstance().exitManager as CarriageExitManager).onApplicationLoad()
            }
        }
    }

    /**
     * Handles a drawer row in three passes over its id: an analytics name, an optional argument
     * bundle, and then the action. An id missing from the first pass leaves type null, and that
     * null is still passed to Analytics.logEvent.
     */
    override fun onDrawerItemSelected(item: DrawerRow) {
        var type: String? = null
        var bundle: Bundle? = null

        // Map drawer IDs to analytics strings + arguments
        when (item.getTextId()) {
            R.id.drawer_close -> type = "Drawer Close"
            R.id.drawer_map -> type = "Drawer Map"
            R.id.drawer_lined_status -> type = "Drawer Line"
            R.id.drawer_planned_changes -> type = "Drawer Planned Changes"
            R.id.drawer_plan_route -> {
                // Opening the planner from the drawer clears the shared search model's chosen
                // location, origin and destination, so the planner starts empty rather than with a
                // previous search.
                val status = TaggedHolder(this)
                    .get(SearchViewModel::class.java)
                status.selectedLocation.setValue(null)
                status.destination = null
                status.origin = null
                type = "Drawer Route"
            }
            R.id.drawer_balance -> type = "Drawer Balance"
            R.id.drawer_subscription -> type = "Drawer Store"
            R.id.drawer_manage_subscription -> type = "Drawer Manage Subscription"
            R.id.drawer_sub_offer -> {
                type = "Drawer Sub Offer"
            }
            R.id.drawer_promo -> {
                type = "Drawer Promo"
            }
            R.id.drawer_travel_guide -> {
                type = "Drawer Travel Guide"
            }
            R.id.drawer_greened -> {
                type = "Drawer Green Guide"
            }
            R.id.drawer_greener_blog -> {
                type = "Drawer Green Blog"
            }
            R.id.drawer_widgets -> {
                type = "Drawer Widgets"
            }
            R.id.drawer_sidemenu_1 -> {
                type = "Drawer Side Menu 1"
            }
            R.id.drawer_sidemenu_2 -> {
                type = "Drawer Side Menu 2"
            }
            R.id.drawer_sidemenu_3 -> {
                type = "Drawer Side Menu 3"
            }
            R.id.drawer_more_apps -> type = "Drawer Publisher Apps"
            R.id.drawer_settings -> type = "Drawer Settings"
            R.id.drawer_favourites -> type = "Drawer Favourites"
            R.id.drawer_debug -> type = "Drawer Debug"
        }

        // Now handle the “args” for those items that need JSON or extra param
        when (item.getTextId()) {
            // Subscription entries get an empty bundle. Subscription itself goes straight to
            // showSubscriptionUpsell below, so this bundle is not used for it.
            R.id.drawer_subscription -> {
                bundle = Bundle()
            }

            R.id.drawer_manage_subscription -> {
                bundle = Bundle()
            }

            // Each promo-style row carries its own id as "menu_selection" and its entry from the
            // remote side_menu_links array. findSideMenuLinkJson returns an empty string when no
            // entry's id matches the row key, and throws RuntimeException on malformed JSON.
            R.id.drawer_sub_offer -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_sub_offer)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            R.id.drawer_promo -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_promo)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            R.id.drawer_travel_guide -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_travel_guide)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            R.id.drawer_greened -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_greened)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            R.id.drawer_greener_blog -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_greener_blog)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            R.id.drawer_widgets -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_widgets)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            R.id.drawer_sidemenu_1 -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_sidemenu_1)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            R.id.drawer_sidemenu_2 -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_sidemenu_2)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            R.id.drawer_sidemenu_3 -> {
                bundle = Bundle()
                bundle.putInt("menu_selection", R.id.drawer_sidemenu_3)
                bundle.putString("json", findSideMenuLinkJson(item))
            }

            else -> { /* leave bundle=null */
            }
        }

        // Track what specific item was clicked and prompt for ad on most menu clicks
        if (item.getTextId() != R.id.drawer_subscription &&
            item.getTextId() != R.id.drawer_plan_route &&
            item.getTextId() != R.id.drawer_balance
        ) {
            // Every row except subscription, route planning and balance logs "menu_item_selected"
            // with the row key and counts as a major interaction for the blended interstitial.
            val drawerBundle = Bundle().apply {
                putString("interaction", item.key)
            }
            Analytics.logBundleEvent(drawerBundle, "menu_item_selected")
            TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.MAJOR_INTERACTION, this)
        }

        // The selection is recorded before any screen opens, so code that runs during the switch
        // already sees the new drawer choice.
        selectedItem = item.getTextId()

        // Log to analytics
        Analytics.logEvent(type)

        // Three ids get special handling. Every other id, including the map, goes through
        // showMenuFragment with the bundle built above, which is null for rows without arguments.
        when (item.getTextId()) {
            // Opens the publisher's store listing outside the app; no fragment changes.
            R.id.drawer_more_apps -> {
                AppUtils.openUrl(
                    this,
                    "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"
                )
            }

            // Subscription opens the upsell directly with reason "SideMenu" instead of going
            // through showMenuFragment.
            R.id.drawer_subscription -> {
                showSubscriptionUpsell("SideMenu")
            }

            // For drawer_close no screen is opened; the drawer is simply closed after this when.
            R.id.drawer_close -> {
                if (item.getTextId() == R.id.drawer_manage_subscription) {
                    SubscriptionManager.getInstance()
                    SubscriptionManager.openManageSubscriptions(this)
                }
            }

            else -> {
                showMenuFragment(item.getTextId(), bundle)
            }
        }
        // Closing happens last, after the new screen's transaction has been started, for every row
        // including external links.
        closeDrawer()
    }

    /**
     * The consent-form callback shared by checkConsentAndAds and setupAdvertising, so both routes
     * finish the same way after the form closes.
     */
    @JvmField
    val interstitialCallback = HomeConsentListener(this)

    /**
     * Resumes the ad setup once the consent flow is over. It returns early on a destroyed activity
     * because setupAdvertising looks up views and posts work to this screen.
     */
    fun onPostConsent() {
        AppUtils.log("HomeActivity", "onPostConsentFlow")

        if (isDestroyed) {
            return
        }

        setupAdvertising()

        // The minor interstitial runs only when the map is the visible screen and ready for ads;
        // see canShowMinorInterstitial.
        if (canShowMinorInterstitial()) {
            TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.MINOR_INTERACTION, this)
        }
    }


    /**
     * Opens the URL carried in a notification's data. The data URI must be present, because
     * intent.data!! throws otherwise.
     */
    fun handleNotificationUrl(intent: Intent) {
        // Any pending interstitial interaction is cancelled and app-open ads are blocked, so no ad
        // appears over the page the user tapped to see.
        TaggedAdapter.cancelPendingInteraction()

        AppUtils.appOpenAdBlocked = true

        val url: String? = intent.data!!.toString()
        if (url != null) {
            // URLs on the publisher's host open inside the app in a NotificationFragment added on
            // top of the current screen. commitAllowingStateLoss lets this commit even after the
            // state has been saved.
            if (url.contains("www.transit-publisher.example")) {
                val manager = supportFragmentManager
                val transaction = manager.beginTransaction()
                transaction.add(R.id.mainContent, NotificationFragment.newInstance("", url), "L3.t0")
                transaction.commitAllowingStateLoss()
                AppUtils.log("HomeActivity", "Received a url notification with url $url")
            } else {
                AppUtils.log("HomeActivity", "Received a url notification with url $url")
                // Any other URL is passed to an external app only if one can handle it. Otherwise
                // it is logged and dropped.
                if (AppUtils.canHandleUrl(application.packageManager, url)) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
        } else {
            AppUtils.logError("HomeActivity", "Received a url notification with no url")
        }
    }

    /**
     * When set, checkConsentAndAds returns true at once and checks nothing, so the consent flow
     * already running is not started a second time.
     */
    @JvmField
    var consentFlowStarted = false

    /** UiTask 13 and the purchase check both ask for the start's consent check; it runs once a start. */
    var consentChecked = false

    /** Set when the station search is left through its up button. */
    @JvmField
    var returnedFromSearch = false

    /**
     * Returns true when consent work is in progress: either the flow was already running or a form
     * was just shown. Returns false otherwise, after ads have been set up or removed. Only the
     * first call after each onStart does any work.
     */
    fun checkConsentAndAds(): Boolean {

        if (consentFlowStarted) {
            return true
        }
        // A second call in the same start returns false without rechecking. onStart clears
        // consentChecked, so the check runs again on the next start.
        if (consentChecked) {
            return false
        }
        consentChecked = true

        // Subscribers skip consent entirely. For everyone else a form is shown only when one is
        // available and the status is REQUIRED; in every other case ads are set up straight away.
        if (!SubscriptionManager.getInstance().hasSubscriptionPurchase()) {
            val helper = consentManager
            val information = helper.consentInformation
            if (information != null && information.isConsentFormAvailable) {
                val currentInformation = helper.consentInformation
                if (currentInformation != null &&
                    currentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                ) {
                    AppUtils.log("HomeActivity", "checkConsentAndAds request CMP consent")
                    // Returning true here tells the caller that setupAdvertising has not run yet.
                    // The form's callback, interstitialCallback, takes over from this point.
                    helper.showConsentForm(this, interstitialCallback)
                    return true
                }
            }
            if (helper.consentInformation != null) {
                AppUtils.log(
                    "HomeActivity",
                    "checkConsentAndAds no CMP consent requested [" + helper.consentInformation!!.isConsentFormAvailable + "][" + helper.consentInformation!!.consentStatus + "]"
                )
            }
            setupAdvertising()
        } else {
            // Subscriber path: the ads-purchased flag is set, the banner and bottom bar are
            // hidden, and then the minor-interstitial conditions are evaluated.
            AppUtils.log("HomeActivity", "checkConsentAndAds VIP")
            TaggedAdapter.removeAdsPurchased()
            removeAds()
            canShowMinorInterstitial()
        }

        AppUtils.log("HomeActivity", "checkConsentAndAds return false")
        return false
    }

    /**
     * True only when all of these hold: the map fragment exists, the callbacks allow an
     * interstitial, the app is not ad-free, and the map is visible. The map's isReadyForAds() then
     * gives the final answer. For example, with the map hidden under a station card, isVisible is
     * false and the result is false.
     */
    fun canShowMinorInterstitial(): Boolean {
        val fragment = mapFragment
        return if (fragment != null && refreshCallback.canShowInterstitial() && !AppUtils.isAdFree() && fragment.isVisible) {
            fragment.isReadyForAds()
        } else {
            false
        }
    }

    /**
     * Called from onResume. It does nothing until TaggedAdapter reports blended ads ready, and it
     * skips ad-free users and subscribers.
     */
    fun resumeInterstitialRefresh() {
        AppUtils.log("HomeActivity", "resumeInterstitialRefreshManager")
        if (!TaggedAdapter.blendedReady) {
            AppUtils.log("HomeActivity", "resumeInterstitialRefreshManager NOT READY FOR ADS")
            return
        }
        if (!TaggedAdapter.isBlendedModeEnabled()) {
            if (!AppUtils.isAdFree() && !SubscriptionManager.getInstance().hasSubscriptionPurchase() && interstitialRefresher != null)
                // The UiTask modes (0 for the classic refresher, 4 for blended) are queued through
                // whenReady, so they run once remote config is available and not before.
                RemoteConfigManager.getInstance().whenReady(UiTask(this, 0))
        } else {
            AppUtils.log("HomeActivity", "resumeInterstitialRefreshManager use blended")
            if (!AppUtils.isAdFree() && !SubscriptionManager.getInstance().hasSubscriptionPurchase() && blendedRefresher != null)
                RemoteConfigManager.getInstance().whenReady(UiTask(this, 4))
        }
    }

    /**
     * Maps a drawer id to a showFragment name and returns the fragment shown. It returns null when
     * the activity is destroyed, for manage-subscription, for unmatched ids, and when the target
     * opens an activity, a URL or a dialog.
     */
    fun showMenuFragment(fragmentId: Int, args: Bundle?): Fragment? {
        var fragment: Fragment? = null
        if (isDestroyed) {
            return null
        }
        when (fragmentId) {
            R.id.drawer_map -> fragment = showFragment("MXMapFragment", null, null)
            R.id.drawer_lined_status -> fragment =
                showFragment("LineStatusFragment", args, null)

            R.id.drawer_planned_changes -> fragment =
                showFragment("ServiceStatusPlannedWebviewActivity", args, null)

            // The planner is always opened in rail mode. The rail view model's count is passed as
            // "selected_timezone", and the `as Int` cast throws if that LiveData has no value yet.
            R.id.drawer_plan_route -> {
                val plannerArgs = Bundle()

                val appState = AppConfig.getInstance()
                appState.setTransportMode("rail")
                plannerArgs.putInt("selected_timezone", railViewModel!!.getCount().value as Int)

                fragment =
                    showFragment("d", plannerArgs, null)
            }

            R.id.drawer_balance -> fragment =
                showFragment("OysterWebViewFragment", args, null)

            R.id.drawer_favourites -> fragment =
                showFragment("FavouritesFragment", null, null)

            R.id.drawer_sub_offer -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            R.id.drawer_subscription -> fragment = showFragment("subscription", args, null)
            // Store management opens outside the app, so no fragment is returned for this id.
            R.id.drawer_manage_subscription -> {
                SubscriptionManager.getInstance()
                SubscriptionManager.openManageSubscriptions(this)
            }
            R.id.drawer_promo -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            R.id.drawer_travel_guide -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            R.id.drawer_greened -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            R.id.drawer_greener_blog -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            R.id.drawer_widgets -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            R.id.drawer_sidemenu_1 -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            R.id.drawer_sidemenu_2 -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            R.id.drawer_sidemenu_3 -> fragment =
                showFragment("PromoSideMenuFragment", args, null)

            // Settings and debug each log their own analytics event here, on top of the event
            // already logged by onDrawerItemSelected.
            R.id.drawer_settings -> {
                fragment = showFragment("V0", args, null)
                Analytics.logEvent("Drawer Settings")
            }

            R.id.drawer_debug -> {
                fragment = showFragment("DebugMenuFragment", args, null)
                Analytics.logEvent("Drawer Debug")
            }
        }
        return fragment
    }


    @JvmField
    var interstitialSuppressed = false

    override fun onInterstitialFailed() {
        AppUtils.log("ADVERTISING_BUSINESS_LOGIC", "Show Ad Failed")
    }

    override fun onInterstitialShown() {
        AppUtils.log("ADVERTISING_BUSINESS_LOGIC", "Ad shown")
    }

    /**
     * After an interstitial closes, UiTask mode 9 is posted after a delay given in seconds by
     * remote config. A value of 3 becomes 3000 ms; 0 posts it to run on the next pass of the main
     * loop.
     */
    override fun onInterstitialDismissed() {
        AppUtils.log("ADVERTISING_BUSINESS_LOGIC", "Ad dismissed")

        Handler(Looper.getMainLooper()).postDelayed(
            UiTask(this, 9),
            (RemoteConfigManager.getInstance()
                .remoteConfig
                .getLong("firebase_in_app_message_show_delay_seconds") * 1000)
        )
    }


    /**
     * Results arrive here through the older request-code API.
     */
    public override fun onActivityResult(req: Int, resCode: Int, resIntent: Intent?) {
        super.onActivityResult(req, resCode, resIntent)

        AppUtils.log("HomeActivity", "onActivityResult req code = $req")

        // Request code 0 with RESULT_OK returns to the map and highlights its drawer row.
        if (req == 0 && resCode == RESULT_OK) {
            showMenuFragment(R.id.drawer_map, null)
            mxDrawerLayout!!.setSelectedMenuItem(R.id.drawer_map)
        } else if (req == 3283) {
            AppUtils.log("HomeActivity", "Install update callback")
            Analytics.logUserEvent("update_result")
        } else {
            // Any other result is forwarded to the currently attached fragment, if there is one.
            val fragment = findAttachedFragment()
            fragment?.onActivityResult(req, resCode, resIntent)
        }
    }

    /**
     * Back handling, in order: an open drawer is closed, with a minor interstitial if the map row
     * is flagged. With the map showing, the default back runs and leaves the activity. A
     * BaseFragment is asked to navigate to the map. Any other fragment ignores back.
     * IllegalStateException from fragment work after the state was saved is caught and printed.
     */
    public override fun onBackPressed() {
        try {

            Analytics.logEvent("on_back_pressed")
            if (isDrawerOpen()) {
                if (mxDrawerLayout!!.getDrawerItemById(R.id.drawer_map).flagged) {
                    TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.MINOR_INTERACTION, this)
                }
                closeDrawer()
            } else if (findAttachedFragment() === mapFragment) {
                super.onBackPressed()
            } else if (findAttachedFragment() is BaseFragment) {
                (findAttachedFragment() as BaseFragment).navigateToMap()
            }
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
    }

    /**
     * Central screen switch: "MXMapFragment" goes to switchToMap and lets the orientation follow
     * the device, while every other name locks the orientation first. Returns the fragment shown,
     * or null when the target is not a fragment or the transaction throws IllegalStateException.
     */
    fun showFragment(name: String, args: Bundle?, params: Array<Any?>?): Fragment? {
        val manager = supportFragmentManager
        val fragment = findAttachedFragment()
        var ret: Fragment? = null

        // A switch counts as a major interstitial interaction unless the target is subscription,
        // the "d" planner, map selection or the balance page, or map selection is currently
        // attached. Subscription instead triggers BLOCKED_MODE.
        if (!name.contentEquals("subscription") &&
            !name.contentEquals("d") &&
            !name.contentEquals("MapSelectionFragment") &&
            !name.contentEquals("OysterWebViewFragment") &&
            "MapSelectionFragment" != attachedTag
        ) {
            TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.MAJOR_INTERACTION, this)
        }
        if (name.contentEquals("subscription")) {
            TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)
        }
        if (fragment != null) {
            Log.d(
                "switchFragment",
                "ATTACHED TAG: " + fragment.tag + " TAG: " + name
            )
        }
        AppUtils.log("switchFragment", "COUNT: " + fragmentManager.backStackEntryCount)
        try {
            val transaction = manager.beginTransaction()
            if (!name.contentEquals("MXMapFragment")) {
                AppUtils.lockOrientation(this)
                ret = switchToSimpleFragment(transaction, name, args, params, fragment)
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                ret = switchToMap(transaction, args, fragment)
            }
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }

        return ret
    }

    /**
     * Brings the retained map back. New arguments are copied onto it; with no arguments the rail
     * position is reset to -1. Both happen before the early return below, so they apply even when
     * the map is already attached.
     */
    private fun switchToMap(
        transaction: FragmentTransaction,
        args: Bundle?,
        fragment: Fragment?
    ): Fragment? {
        try {
            if (args != null) {
                mapFragment!!.arguments = args
            } else {
                railViewModel!!.getPosition().postValue(-1)
            }

            // The map is already the attached screen, so no transaction is committed.
            if (fragment != null && (fragment.tag != null && fragment.tag!!
                    .contentEquals("MXMapFragment"))
            ) {
                // Do nothing.
                return fragment
            }

            // We have no instance of the fragment. Add it.
            if (mapFragment == null) {
                // First use, or map lost: the current screen is detached and a new map is added
                // under the "MXMapFragment" tag.
                detachCurrentFragment(transaction)

                mapFragment = MapFragment()
                transaction.add(R.id.mainContent, mapFragment!!, "MXMapFragment")
            } else {
                // The current screen is detached, then also removed and detached explicitly. The
                // map is shown again, and onAttachFragment is called by hand because show() on an
                // existing fragment does not re-attach it.
                detachCurrentFragment(transaction)
                if (fragment != null) {
                    transaction.remove(fragment)
                    transaction.detach(fragment)
                }

                transaction.show(mapFragment!!)
                onAttachFragment(mapFragment!!)
            }
            // commitAllowingStateLoss lets a back press or result that arrives after
            // onSaveInstanceState still switch to the map.
            transaction.commitAllowingStateLoss()

            // attachedTag is set directly here, so detachCurrentFragment and
            // onConfigurationChanged see the map as current straight after this call.
            attachedTag = "MXMapFragment"

            selectMenuItem(R.id.drawer_map)
            mapFragment!!.enterTransition = androidx.transition.Fade()
            return mapFragment
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Most names follow one pattern: detach the current screen, create the fragment, attach any
     * arguments, add it under the name as its tag, and commit. The exceptions open an activity, a
     * URL or a dialog, or return an already attached fragment. Only IllegalStateException is
     * caught; other exceptions reach the caller.
     */
    private fun switchToSimpleFragment(
        transaction: FragmentTransaction,
        name: String,
        args: Bundle?,
        params: Array<Any?>?,
        attached: Fragment?
    ): Fragment? {
        var fragment: Fragment? = null
        try {
            when (name) {
                "LineStatusFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = LineStatusFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "LineStatusFragment")
                    transaction.commit()
                }

                "ServiceStatusPlannedWebviewActivity" -> {
                    // The planned-changes view is a separate activity. The arguments travel as
                    // intent extras, and the transaction passed in is left uncommitted.
                    val intent = Intent(this, ServiceStatusPlannedWebviewActivity::class.java)
                    if (args != null) {
                        intent.putExtras(args)
                    }
                    startActivity(intent)
                }

                "V" -> {
                    detachCurrentFragment(transaction)
                    fragment = StationTabsFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "V")
                    transaction.commit()
                }

                "LineStatusFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = LineStatusFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "LineStatusFragment")
                    transaction.commit()
                }

                "d" -> {
                    // If the planner "d" is already attached it is returned as is, so no second
                    // planner is stacked.
                    if (attached != null && attached.tag != null
                        && attached.tag == "d"
                    ) {
                        return attached
                    }

                    detachCurrentFragment(transaction)

                    // The map is hidden explicitly here, in addition to what detachCurrentFragment
                    // does, so it stays hidden whatever screen was attached before.
                    transaction.hide(mapFragment!!)

                    val planner = RoutePlannerFragment()
                    fragment = planner

                    // Start and end are applied only when params has exactly two non-null entries.
                    // For example, arrayOf(start, end) sets both, arrayOf(start, null) sets
                    // neither, and anything other than SearchableLocation throws
                    // ClassCastException.
                    if (params != null && params.size == 2) {
                        val v1 = params[0]
                        if (v1 != null) {
                            val v2 = params[1]
                            if (v2 != null) {
                                val location1 = v1 as SearchableLocation
                                val location2 = v2 as SearchableLocation
                                planner.setStartLocation(location1)
                                planner.setEndLocation(location2)
                            }
                        }
                    }

                    if (args != null) {
                        fragment.arguments = args
                    }

                    transaction.add(R.id.mainContent, fragment, "d")
                    transaction.commit()
                }

                "FavouritesFragment" -> {
                    if (attached != null && attached.tag != null
                        && attached.tag == "FavouritesFragment"
                    ) {
                        return attached
                    }
                    detachCurrentFragment(transaction)

                    // This case does not assign the local fragment variable, so showFragment
                    // returns null for favourites even though the screen is shown.
                    transaction.add(R.id.mainContent, FavouriteRoutesFragment.newInstance(1), "FavouritesFragment")
                    transaction.commit()
                }

                "MapSelectionFragment" -> {
                    // Map selection sits over a visible map. The map is hidden by the detach step
                    // and then shown again in the same transaction.
                    detachCurrentFragment(transaction)
                    fragment = MapLinesFragment()
                    if (mapFragment != null) {
                        transaction.show(mapFragment!!)

                        // FragmentTransaction applies custom animations only to operations added
                        // after the call, so the slide affects the add below and not the show
                        // above.
                        if (AppUtils.useCustomAnimations(this)) {
                            transaction.setCustomAnimations(R.anim.slide_in_up_fast, R.anim.slide_out_down_fast, 0, 0)
                        }
                    }

                    transaction.add(R.id.mainContent, fragment, "MapSelectionFragment")
                    transaction.commit()

                    // -1 clears the drawer highlight, because map selection has no drawer row of
                    // its own.
                    selectMenuItem(-1)
                }

                "StationInfoHoldFragment" -> {
                    // With arguments, the station id is remembered in stationId. Without them, the
                    // last remembered id is reused.
                    fragment = StationInfoHoldFragment()
                    var stationArgs = args
                    if (args != null) {
                        stationId = args.getInt("station-id")
                    } else {
                        stationArgs = Bundle()
                        stationArgs.putInt("station-id", stationId)
                    }
                    fragment.arguments = stationArgs

                    // An existing station card is replaced in place and the map is left as it is.
                    // Otherwise the current screen is detached and the map is shown beneath the
                    // card.
                    if (attached != null && attached.tag != null
                        && attached.tag == "StationInfoHoldFragment"
                    ) {
                        transaction.remove(attached)
                    } else {

                        detachCurrentFragment(transaction)

                        if (mapFragment != null) {
                            transaction.show(mapFragment!!)

                            if (AppUtils.useCustomAnimations(this)) {
                                transaction.setCustomAnimations(R.anim.slide_in_up_fast, R.anim.slide_out_down_fast, 0, 0)
                            }
                        }
                    }

                    transaction.add(R.id.mainContent, fragment, "StationInfoHoldFragment")
                    transaction.commit()

                    selectMenuItem(-1)
                }

                "BusStopFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = BusStopFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "BusStopFragment")
                    transaction.commit()
                }

                "y0" -> {
                    detachCurrentFragment(transaction)
                    fragment = SearchListFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "y0")
                    transaction.commit()
                }

                "ArrivalBoardSelectionFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = ArrivalBoardSelectionFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "ArrivalBoardSelectionFragment")
                    transaction.commit()
                }

                "DepartureBoardsFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = DepartureBoardsFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "DepartureBoardsFragment")
                    transaction.commit()
                }

                "StreetMapFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = StationMapFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "StreetMapFragment")
                    transaction.commit()
                }

                "RoutePlannerResultFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = RouteResultFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "RoutePlannerResultFragment")
                    transaction.commit()
                }

                "RoutePlannerResultMapFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = RoutePlannerResultFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "RoutePlannerResultMapFragment")
                    transaction.commit()
                }

                "NotificationSettings" -> {
                    detachCurrentFragment(transaction)
                    fragment = LineNotificationSettingsFragment()
                    if (args != null) {
                        fragment.arguments = args
                        // The "from_settings" flag is also copied into a static field of the
                        // fragment class, so it outlives this one fragment instance.
                        LineNotificationSettingsFragment.isFromOverview = args.getBoolean("from_settings")
                    }

                    transaction.add(R.id.mainContent, fragment, "NotificationSettings")
                    transaction.commit()
                }

                "NotificationCustomSettingsFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = NotificationSettingsFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }

                    transaction.add(
                        R.id.mainContent,
                        fragment,
                        "NotificationCustomSettingsFragment"
                    )
                    transaction.commit()
                }

                "OysterWebViewFragment" -> {
                    // Balance opens a top-up page outside the app; no fragment is created.
                    AppUtils.openUrl(this.applicationContext, this.getString(R.string.url_oyster_topup))
                }

                "m0" -> {
                    detachCurrentFragment(transaction)
                    fragment = HomeRedirectFragment()
                    if (args != null) {
                        fragment.arguments = args
                    }
                    transaction.add(R.id.mainContent, fragment, "m0")
                    transaction.commit()
                }

                "PromoSideMenuFragment" -> {
                    detachCurrentFragment(transaction)
                    // Promo entries need arguments: args!! throws if they are missing, and every
                    // drawer promo row supplies a bundle.
                    if (args!!.getString("json") != null) {
                        try {
                            val jo = JSONObject(args.getString("json").toString())
                            // Links without http are handled as in-app deep links
                            if (jo.has("linkURL") && !jo.optString("linkURL").contains("http")) {
                                val intent = Intent()
                                intent.putExtra("deeplink", jo.optString("linkURL"))
                                // A linkURL without "http" in it is treated as an in-app link. It
                                // goes to handleDeepLink through a "deeplink" extra, and the
                                // transaction is abandoned by returning null.
                                handleDeepLink(intent)
                                return null
                            }
                        } catch (e: JSONException) {
                            // A JSON error is rethrown as RuntimeException, which the
                            // IllegalStateException catch below does not catch.
                            throw RuntimeException(e)
                        }
                    }

                    // A web link, or JSON with no linkURL, opens the PromoFragment, which receives
                    // the whole bundle including "json" and "menu_selection".
                    fragment = PromoFragment()
                    fragment.arguments = args
                    transaction.add(R.id.mainContent, fragment, "PromoSideMenuFragment")
                    transaction.commit()
                }

                "V0" -> {
                    detachCurrentFragment(transaction)
                    fragment = SettingsFragment()
                    transaction.add(R.id.mainContent, fragment, "V0")
                    transaction.commit()
                }

                "MapCentre" -> {
                    detachCurrentFragment(transaction)
                    fragment = HomeLocationFragment()
                    transaction.add(R.id.mainContent, fragment, "MapCentre")
                    transaction.commit()
                }

                "AboutFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = AboutFragment()
                    transaction.add(R.id.mainContent, fragment, "AboutFragment")
                    transaction.commit()
                }

                "subscription" -> showSubscriptionUpsell("SideMenu")

                "DebugMenuFragment" -> {
                    detachCurrentFragment(transaction)
                    fragment = DebugInfoFragment()
                    transaction.add(R.id.mainContent, fragment, "DebugMenuFragment")
                    transaction.commit()
                }
            }

            fragmentManager.executePendingTransactions()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
        return fragment
    }

    // The purchase check answers on the billing library's thread; its steps run on this screen's.
    override fun onShowOnBoarding() = runOnUiThread {
        if (!OnboardingConsent.isCurrentlyDisplaying()) OnboardingConsent.startOnboarding(this, false)
    }

    /**
     * The purchase check may answer off the main thread, so the dispatcher's mode-2 step is run on
     * the UI thread.
     */
    override fun onNotShowOnBoarding() = runOnUiThread(DispatchRunnable(onboardingInterface, 2))

    /**
     * The reason recorded for this upsell is the current SKU from SubscriptionManager.
     */
    override fun onShowSubscriptionUpsell() = runOnUiThread { showSubscriptionUpsell(SubscriptionManager.getCurrentSku()) }

    /**
     * Shows the subscription screen, or store management for users already subscribed. reason is
     * stored as SubscriptionManager.currentSkuName.
     */
    fun showSubscriptionUpsell(reason: String?) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        val fragment = findAttachedFragment()
        // The blocked-mode trigger comes before the duplicate check, so it runs even when the
        // screen is already attached.
        TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)
        if (fragment != null && fragment.tag != null
            && fragment.tag == "subscription"
        ) {
            // We are already showing.
            return
        }

        // The current screen is detached and the orientation is locked. Any pending interstitial
        // interaction is cancelled so no ad covers the upsell.
        detachCurrentFragment(transaction)

        AppUtils.lockOrientation(this)

        TaggedAdapter.cancelPendingInteraction()

        // A user who already has a subscription, with no purchase pending, is sent to store
        // management. Everyone else, including users with a pending purchase, gets the upsell
        // dialog.
        if (!SubscriptionManager.getInstance().hasPendingPurchase() && SubscriptionManager.getInstance().hasSubscriptionPurchase()) {
            if (!SubscriptionManager.getInstance().hasPendingPurchase() && SubscriptionManager.getInstance().hasSubscriptionPurchase()) {
                SubscriptionManager.getInstance()
                SubscriptionManager.openManageSubscriptions(this)
            }
        } else {
            TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)
            UpsellManager.getInstance().activity = this
            UpsellManager.getInstance()
            Logger.debug("Q", "showSubscriptionUpsellFromUserInteraction show upsell screen")
            val args = Bundle()
            args.putInt("statusBarHeight", 0)
            args.putInt("navigationBarHeight", 0)
            // These flags record that this upsell came from a user action, not from onboarding or
            // a notification. pendingArgs is cleared so arguments left from an earlier flow are
            // not reused.
            SubscriptionHelper.fromOnboarding = false
            SubscriptionHelper.fromNotification = false
            SubscriptionHelper.fromUserInteraction = true
            SubscriptionManager.getInstance()
            SubscriptionManager.currentSkuName = reason
            SubscriptionManager.getInstance()
            SubscriptionManager.pendingArgs = null

            // Zero bar heights are passed. The dialog is shown with the support fragment manager
            // under tag "w", not added to mainContent.
            val subscriptionFragment = BaseSubscriptionFragment.newInstance(args)
            subscriptionFragment.show(manager, "w")
        }
    }

    /**
     * Handles a deep link. It logs the referrer for app-indexing analytics, finds the URI, and,
     * for the two configured schemes, runs ActionRunnable after 400 ms with the host and the first
     * two path segments.
     */
    fun handleDeepLink(intent: Intent) {
        // App indexing
        val referrer = super.getReferrer()
        val applinkData = intent.dataString

        AppUtils.logInfo("Deep Linking", "Referrer: $referrer")
        AppUtils.logInfo("Deep Linking", "Deep link url: $applinkData")

        // The analytics map always holds the referrer, plus the data string when there is one.
        if (referrer != null) {
            val referrerString = referrer.toString()
            val deepLinkData = HashMap<String, String>()
            deepLinkData["Referrer"] = referrerString
            if (applinkData != null) {
                deepLinkData["URL"] = applinkData
            }
            Analytics.logMapEvent("App Indexing Intent", deepLinkData)
        }

        // here we handle the firebase messages (callback as a deep link)
        var uri = intent.data
        // With no data URI, a "deeplink" string extra is parsed instead. This is how promo links
        // from switchToSimpleFragment and message callbacks arrive.
        val extras = intent.extras
        if (uri == null && extras != null && intent.hasExtra("deeplink")) {
            val url = intent.getStringExtra("deeplink")
            AppUtils.log("HomeActivity", "Firebase deeplink found: $url")
            uri = Uri.parse(url)
        }

        if (uri != null) {
            val host = uri.host
            val scheme = uri.scheme

            AppConfig.getInstance()
            // A URI without a scheme, or with a scheme other than the two configured ones, is
            // ignored.
            if (scheme == getString(R.string.client_scheme_request_id) ||
                scheme == getString(R.string.client_scheme_request_id2)
            ) {
                val path = uri.pathSegments
                // Example: "<scheme>://station/12/info" gives host "station", param "12" and
                // param2 "info". The shortcut URI "<scheme>://route?ads=true/isHome" gives host
                // "route" and no path segments, because everything after '?' is the query.
                val param = if (path != null && path.size > 0) path[0] else null
                val param2 = if (path != null && path.size > 1) path[1] else null

                pendingDeepLink = uri

                // A blocked-mode interaction is registered before the delayed action, and the 400
                // ms delay gives it time to take effect before the target screen opens.
                TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)

                Handler(Looper.getMainLooper()).postDelayed(
                    ActionRunnable(this, intent, host, param, param2, 0), 400
                )
            }
        }
    }

    /**
     * Prepares a transaction to leave the current screen. The map is hidden so it survives, while
     * any other fragment is removed. attachedTag is read before any change and decides whether the
     * map must also be hidden.
     */
    fun detachCurrentFragment(transaction: FragmentTransaction) {
        val currentFragment = findAttachedFragment()

        val currentFragmentTag = attachedTag
        if (currentFragment != null) {
            if (currentFragment === mapFragment) {
                transaction.hide(mapFragment!!)
            } else {
                transaction.remove(currentFragment)
            }
        }

        // Station cards and map selection are shown over a visible map. Leaving one of them hides
        // the map too; for example, a planner opened from a station card does not leave the map
        // showing through.
        if (currentFragmentTag == null) {
            // Nothing to do here.
        } else if (currentFragmentTag == "StationInfoHoldFragment"
            || currentFragmentTag == "StationInfoFragmentChildren"
            || currentFragmentTag == "MapSelectionFragment"
        ) {
            if (mapFragment != null) {
                transaction.hide(mapFragment!!)
            }
        }

    }

    /**
     * On phones in landscape, while the station card or map selection is attached, the rail
     * position is reset to -1. Tablets and portrait phones are left alone.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (!AppUtils.isTablet(this) && !this.isPortrait() && attachedTag!! == "StationInfoHoldFragment") {
            if (railViewModel != null) {
                railViewModel!!.getPosition().setValue(-1)
            }
        }

        if (!AppUtils.isTablet(this) && !this.isPortrait() && attachedTag!! == "MapSelectionFragment") {
            if (railViewModel != null) {
                railViewModel!!.getPosition().setValue(-1)
            }
        }
    }

    /**
     * Acts on a notification tap for non-subscribers only; subscribers get no action here. A link
     * posts UiTask 2 and an open-screen request posts SwitchRunnable 5 with the URL, both after
     * 700 ms; otherwise the upsell is shown.
     */
    fun handleNotificationIntent(
        intent: Intent,
        link: Boolean?,
        openScreen: Boolean?,
        url: String?
    ) {
        // The title and body are copied only when both extras are present.
        val data = Bundle()
        if (intent.extras != null && intent.getStringExtra("mxd_title") != null && intent.getStringExtra(
                "mxd_body"
            ) != null
        ) {
            data.putString("mxd_title", intent.getStringExtra("mxd_title"))
            data.putString("mxd_body", intent.getStringExtra("mxd_body"))
        }

        if (!SubscriptionManager.getInstance().hasSubscriptionPurchase()) {
            TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)

            // Handler(Looper.myLooper()!!) requires the calling thread to have a looper, and the
            // main thread does.
            val handler = Handler(Looper.myLooper()!!)
            // link must be non-null, and openScreen must be non-null whenever link is false;
            // either !! throws otherwise.
            if (link!!) {
                handler.postDelayed(
                    UiTask(this, 2),
                    700
                )
            } else if (openScreen!!) {
                TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)
                handler.postDelayed(
                    SwitchRunnable(5, this, url), 700
                )
            } else {
                UpsellManager.getInstance()
                UpsellManager.showUpsell(this)
            }
        }
    }

    fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // New session: reset ad consent when the remote config limits are reached
        ConsentManager.getInstance()
        // Each onCreate counts as a new ad session. The count in the "GDPR" preferences goes up by
        // one, and stored consent may be deleted below when the remote limits are met.
        AdLog.debug("n", "onNewSession")
        com.melvovio.advertising.adlogs.AdLogger.instance.context = this
        AdLog.breadcrumb("n", "on New Session")
        // Limits from remote config. A value of 0 or less turns that limit off; see the three
        // branches below.
        val maxSessions = RemoteConfigManager.getInstance().remoteConfig.getLong("ad_limited_consent_max_sessions")
        val maxDays = RemoteConfigManager.getInstance().remoteConfig.getLong("ad_limited_consent_max_days")
        AdLogger.initialize()
        val configuration = AdConsentHelper.readAdConfiguration(this)
        val consentPreferences = getSharedPreferences("GDPR", MODE_PRIVATE)
        val consentEditor = consentPreferences.edit()
        val sessionCount = consentPreferences.getLong("sessions_since_consent", 0L) + 1L
        consentEditor.putLong("sessions_since_consent", sessionCount)
        AdLog.debug("n", "onResume onNewSession newSessionCount = $sessionCount")
        var lastConsentDate = ""
        // Migration: when no numeric consent time is stored yet, the last entry of the ",
        // "-separated date list is parsed and saved in milliseconds. For the list "A, B", only "B"
        // is parsed. A parse failure is printed and leaves the time at 0.
        val consentDates = consentPreferences.getString("google_consent_date", "")
        var lastConsentTime = consentPreferences.getLong("google_consent_date_last", 0L)
        if (lastConsentTime == 0L && consentDates != null && consentDates.length != 0 && consentDates != "None") {
            val dateEntry = consentDates.split(", ").lastOrNull() as String?
            if (dateEntry != null) {
                lastConsentDate = dateEntry
            }
            if (lastConsentDate.length > 0) {
                val format: DateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ", Locale.ROOT)
                try {
                    val date: Date? = format.parse(lastConsentDate)
                    if (date != null) {
                        lastConsentTime = date.time
                        consentEditor.putLong("google_consent_date_last", lastConsentTime)
                    }
                    AdLog.debug("n", "onNewSession updated last consent date in new format")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // One apply covers both the session count and any migrated consent time.
        consentEditor.apply()
        // Users whose ad configuration is ALL never have consent reset by these limits. The forced
        // purge below still applies to them.
        if (configuration != AdConfiguration.ALL) {
            AdLog.debug("n", "onNewSession ad config is $configuration")
            // Whole days since consent: elapsed milliseconds divided by 86400000, the number of
            // milliseconds in a day, and truncated. With no stored time this is 0, so the days
            // limit cannot be reached.
            val daysSinceConsent = if (lastConsentTime == 0L) {
                0L
            } else {
                (System.currentTimeMillis() - lastConsentTime) / 86400000
            }
            // Example: maxDays 30 and maxSessions 10, with 31 days and 12 sessions, meets both
            // limits, so the first branch deletes the TCF string. With 31 days but only 5
            // sessions, no branch fires.
            val daysLimitReached = daysSinceConsent > 0L && 1L <= maxDays && maxDays <= daysSinceConsent
            val sessionLimitReached = sessionCount > 0L && 1L <= maxSessions && maxSessions <= sessionCount
            if (maxDays > 0L && maxSessions > 0L && daysLimitReached && sessionLimitReached) {
                AdLog.debug("n", "onNewSession consent has been reset due to remote config")
                AdLogger.initialize()
                val context: Context = applicationContext
                AdConsentHelper.deleteTcfString(context)
            } else if (maxDays <= 0L && sessionLimitReached) {
                AdLog.debug("n", "onNewSession consent has been reset due to session limit in remote config")
                AdLogger.initialize()
                val context: Context = applicationContext
                AdConsentHelper.deleteTcfString(context)
            } else if (maxSessions <= 0L && daysLimitReached) {
                AdLog.debug("n", "onNewSession consent has been reset due to days limit in remote config")
                AdLogger.initialize()
                val context: Context = applicationContext
                AdConsentHelper.deleteTcfString(context)
            }
        } else {
            AdLog.debug("n", "onNewSession ad config is ALL")
        }
        // The remote purge flag deletes the TCF string on every onCreate while it is set, whatever
        // the configuration or counters.
        if (RemoteConfigManager.getInstance().remoteConfig.getBoolean("ad_google_consent_purge")) {
            AdLog.debug("n", "onNewSession force purge from remote config")
            AdLogger.initialize()
            AdConsentHelper.deleteTcfString(this)
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // FLAG_LAYOUT_NO_LIMITS lets content draw under the system bars. The inset listeners
        // installed later supply the padding values.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        billingListener = BillingPurchaseListener(this, 3)

        // configReady is shared with ConfigListener, which is registered with remote config here
        // so it hears later config updates.
        val configReady = Ref.BooleanRef()
        val configManager = RemoteConfigManager.getInstance()
        val configListener = ConfigListener(configReady)
        configManager.listeners.add(configListener)

        // The no-argument Handler uses this thread's looper. UiTask mode 3 runs 4000 ms after
        // creation.
        Handler().postDelayed(UiTask(this, 3), 4000)

        NotificationRouter.getInstance().homeActivity = this
        // Billing is started only from STATE_NONE. The key is read from a Base64 string resource
        // and decoded as UTF-8. Moving to STATE_REQUESTED stops onStart from starting it a second
        // time.
        if (SubscriptionManager.getInstance().state === InitialisationState.STATE_NONE) {
            val encodedKey = getString(R.string.base64web_key)
            val subscriptionManager = SubscriptionManager.getInstance()
            val decoded = Base64.decode(encodedKey, Base64.DEFAULT)
            val key = String(decoded, StandardCharsets.UTF_8)
            subscriptionManager.billingManager = BillingManager(this, subscriptionManager.billingListener, key)
            subscriptionManager.state = InitialisationState.STATE_REQUESTED
        }

        SubscriptionManager.getInstance().homeActivity = this
        // The activity and its billing listener are registered on the subscription singleton so
        // purchase results reach this screen.
        SubscriptionManager.getInstance().addListener(billingListener)

        RemoteConfigManager.getInstance().whenReady(UiTask(this, 14))

        AppUtils.setSubsFlowSessionCount(this, null)

        UpsellManager.getInstance().activity = this

        // A separate UpsellManager is built for UpsellController, in addition to the singleton set
        // just above. Both refer to this activity.
        val upsellManager = UpsellManager()
        upsellManager.activity = this
        UpsellController.instance = UpsellController(upsellManager)
        // Sets the subscription library's feature switches for this app before any upsell is
        // shown.
        SubscriptionHelper.trialEnabled = false
        SubscriptionHelper.offersEnabled = false
        SubscriptionHelper.legacyEnabled = false
        SubscriptionHelper.analyticsEnabled = false
        SubscriptionHelper.vibrationEnabled = false
        SubscriptionHelper.productId = getString(R.string.isd)
        SubscriptionHelper.analytics = OnboardingConsent(9)

        BetaFeedbackDatabaseHandler.connect()

        // Only the refresher matching the current mode is given this activity and a campaign or
        // permission callback. The other one stays unwired.
        if (!TaggedAdapter.isBlendedModeEnabled()) {
            interstitialRefresher.activityRef = WeakReference(this)
            interstitialRefresher.campaign = HomeActivityCallbacks(this, 3)
        } else {
            blendedRefresher.activityRef = WeakReference(this)
            blendedRefresher.permissionListener = refreshCallback
        }

        val clickListener = TaggedHolder(this, 5)
        FirebaseInAppMessaging.getInstance().addClickListener(clickListener)

        // The dynamic shortcuts are replaced on every onCreate. Tapping either shortcut comes back
        // as an ACTION_VIEW intent with the client scheme and reaches handleDeepLink through
        // processIntent.
        val shortcutManager = getSystemService(ShortcutManager::class.java)
        if (shortcutManager != null) {
            shortcutManager.removeAllDynamicShortcuts()
            val shortcuts = ArrayList<ShortcutInfo>()
            shortcuts.add(
                ShortcutInfo.Builder(this, "favouritesHome")
                    .setShortLabel(this.getString(R.string.drawer_type_home))
                    .setLongLabel(this.getString(R.string.drawer_type_home))
                    .setIcon(Icon.createWithResource(this, R.drawable.shortcut_home))
                    .setIntent(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.client_scheme_request_id) + "://route?ads=true/isHome")
                        )
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                    .build()
            )

            shortcuts.add(
                ShortcutInfo.Builder(this, "favouritesWork")
                    .setShortLabel(this.getString(R.string.drawer_type_work))
                    .setLongLabel(this.getString(R.string.drawer_type_work))
                    .setIcon(Icon.createWithResource(this, R.drawable.shortcut_work))
                    .setIntent(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.client_scheme_request_id) + "://route?ads=true/isWork")
                        )
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                    .build()
            )

            shortcutManager.setDynamicShortcuts(shortcuts)
        }

        // setupComplete is false while the views and fragments below are being built and is set to
        // true once they are in place.
        setupComplete = false

        setContentView(R.layout.activity_home)

        // The drawer container is a ViewStub. It must be inflated with the default drawer layout
        // before activity_home_drawer can be found below.
        val v = findViewById<ViewStub>(R.id.activity_home_drawer_container)!!
        v.layoutResource = R.layout.view_drawer_default
        v.inflate()

        mxDrawerLayout = findViewById<MXDrawerLayout>(R.id.activity_home_drawer)
        mxDrawerLayout!!.setDrawerItems(R.xml.drawer_items, selectedItem)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The up button and the drawer-arrow toggle are set up only when the layout contains
        // drawer_layout.
        if (drawerLayout != null) {
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true)
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
            val toggle = DrawerArrowToggleListener(this, drawerLayout!!)
            drawerToggle = toggle
            drawerLayout!!.addDrawerListener(toggle)
        }

        mainLayout = findViewById(R.id.activity_home_main_layout)

        // Drawer row clicks come back to onDrawerItemSelected.
        mxDrawerLayout!!.setOnDrawerItemClickListener(this)

        // Calculate the bottom and top area differently
        val gradientTop = ColorDrawable()
        // LayerDrawable sets each layer's bounds from its own bounds and the layer insets, so the
        // insets decide what each colour covers. For a layout 2000 px tall, layer 0 covers all
        // 2000 px and layer 1 covers from 100 px down, so only the top 100 px show the drawer
        // colour.
        gradientTop.setBounds(0, 0, 0, 0)
        gradientTop.color = ContextCompat.getColor(this, R.color.drawerBackground)

        val gradientBottom = ColorDrawable()
        gradientBottom.setBounds(0, 100, 0, 0)
        gradientBottom.color = ContextCompat.getColor(this, R.color.clock_color_divider)

        val backgrounds = arrayOf<Drawable>(gradientTop, gradientBottom)

        val background = LayerDrawable(backgrounds)
        background.setLayerInset(1, 0, 100, 0, 0)

        mainLayout!!.background = background

        val insetView = findViewById<View>(R.id.activity_home_top_area)!!
        // The top area gets its own insets listener, separate from the decor-view listener
        // installed later in onCreate.
        ViewCompat.setOnApplyWindowInsetsListener(insetView, MultiTaskListener(2))

        // Both view models come from TaggedHolder bound to this activity, so fragments that obtain
        // them the same way share these instances.
        insetsState = TaggedHolder(this).get(StatusViewModel::class.java)
        railViewModel = TaggedHolder(this).get(ProgressViewModel::class.java)

        val manager = supportFragmentManager

        val transaction = manager.beginTransaction()

        // On a first launch the map is added fresh. After recreation the fragment manager has
        // already restored fragments, so the map is looked up by tag and created only if it is
        // missing.
        if (savedInstanceState == null) {
            // Initial launch
            mapFragment = MapFragment()
            transaction.add(R.id.mainContent, mapFragment!!, "MXMapFragment")
            transaction.commit()
        } else {
            if (mapFragment == null) {
                mapFragment = manager.findFragmentByTag("MXMapFragment") as MapFragment?
                if (mapFragment == null) {
                    mapFragment = MapFragment()
                    transaction.add(R.id.mainContent, mapFragment!!, "MXMapFragment")
                }

                // After restore, the map is shown if it is the attached screen. If another
                // restored screen is attached, the map is hidden behind it.
                val fragment = findAttachedFragment()
                if (fragment != null) {
                    if (fragment is MapFragment) {
                        transaction.show(mapFragment!!)
                    } else {
                        if (manager.findFragmentByTag(fragment.tag) != null) {
                            transaction.hide(mapFragment!!)
                        }

                    }
                }
            }
            transaction.commit()
        }

        // The launch intent goes through the same routing as later intents delivered to
        // onNewIntent.
        processIntent(intent)

        // A remote flag chooses which of the two library entry calls is made. Only the enabled
        // path logs the init event.
        if (mapFragment != null) {
            if (!RemoteConfigManager.getInstance().remoteConfig.getBoolean("geotruth_disabled")) {
                de.pellatec.truth.external.a_2.b()
                Analytics.logEvent("GEOTRUTH_INIT_SUCCESS")
                AppUtils.log("HomeActivity", "GEOTRUTH_INIT_SUCCESS")
            } else {
                de.pellatec.truth.external.a_2.a()
            }
        }

        setupComplete = true

        AppUtils.log("HomeActivity", "getWindowInsetValues")
        // The decor view's insets listener (mode 0) is installed here. onResume installs it again
        // if both stored insets are still 0.
        ViewCompat.setOnApplyWindowInsetsListener(
            window.decorView,
            HomeActivityCallbacks(this, 0)
        )

        val am = getSystemService("activity") as ActivityManager?
        if (am != null) {
            // Background restriction is only logged and reported; nothing else changes.
            val isBG = am.isBackgroundRestricted
            AppUtils.log("Utils", "background restriction mode = $isBG")
            if (isBG) {
                Analytics.logEvent("Background_Restricted")
            }
        }
        // Registers this activity to hear when TaggedAdapter's ads become ready. onDestroy clears
        // the registration.
        TaggedAdapter.setReadyListener(this)

        // The app config keeps the carriage exit manager, which fetches the exit data on start
        // (for purchasers only) and again once ads are removed.
        if (AppConfig.getInstance().exitManager == null) {
            AppConfig.getInstance().exitManager = CarriageExitManager(applicationContext)
        }
        (AppConfig.getInstance().exitManager as CarriageExitManager).onApplicationLoad()

        // Gets or creates the static exit manager and loads its preferences.
        // NotificationManager.cancelAll then removes every notification this app has posted, but
        // only while no notification action is pending.
        val ntfyMgr = getSystemService("notification") as NotificationManager?
        if (ntfyMgr != null) {
            var cem = CarriageExitManager.instance
            if (cem == null) {
                cem = CarriageExitManager()
                CarriageExitManager.instance = cem
            }
            cem.initPreferences(this)
            if (!cem.actionPending) {
                ntfyMgr.cancelAll()
            }
        }
    }

    /**
     * Clears the map reference and the static hooks pointing at this activity, so TaggedAdapter
     * does not keep calling a destroyed screen.
     */
    public override fun onDestroy() {
        mapFragment = null
        TaggedAdapter.setReadyListener(null)
        AppUtils.log("i", "listenForRemoveAds")
        TaggedAdapter.activeActivity = null
        super.onDestroy()
    }

    /**
     * When a dialog this screen listens to closes, the drawer menu is refreshed and the map row is
     * highlighted again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        mxDrawerLayout!!.refreshMenu()
        selectMenuItem(R.id.drawer_map)
    }

    public override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)

        AppUtils.log("HomeActivity", "onNewIntent")
        // setIntent must come first. processIntent may clear and null getIntent(), and later reads
        // of getIntent() should see this intent, not the launch one.
        setIntent(newIntent)
        processIntent(newIntent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button is consumed only when the attached BaseFragment says it is navigable.
            // A non-BaseFragment makes the cast throw; that exception is recorded to Crashlytics,
            // and the default handling runs instead.
            android.R.id.home -> try {
                if ((findAttachedFragment() as BaseFragment).isNavigable()) {
                    return true
                }
            } catch (ex: Exception) {
                ex.printStackTrace()

                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()

        // The classic refresher's countdown is cancelled while the screen is paused. onResume,
        // through resumeInterstitialRefresh, queues the refresh task again.
        if (!TaggedAdapter.isBlendedModeEnabled()) {
            val refresher = interstitialRefresher
            if (refresher != null && refresher.countDownTimer != null) {
                AdLog.debug("x", "onPause")
                refresher.countDownTimer.cancel()
            }
        }

        // Clear ConsumerFlow values
        val preferences =
            applicationContext.getSharedPreferences("ConsumerFlowPreferences", MODE_PRIVATE)
        // "LastAddedFragment" is reset to an empty string on every pause.
        val preferencesEditor = preferences.edit()
        preferencesEditor.putString("LastAddedFragment", "")
        preferencesEditor.apply()
    }


    override fun onResume() {
        super.onResume()

        Analytics.trackResume(this)

        // Runs on every resume, so refresh scheduling restarts after each pause.
        resumeInterstitialRefresh()

        if (TaggedAdapter.isBlendedAdsDebug(this)) {
            TaggedAdapter.getInstance()
            BlendedInterstitialManager.getInstance().activity = this
        }

        val viewModel = insetsState
        // The `as Int` casts throw if either inset LiveData has no value yet. 0 for both means no
        // insets have been received, so the listener is attached again.
        if (viewModel != null && (viewModel.topInset.value as Int) == 0 && (insetsState!!.bottomInset.value as Int) == 0) {
            AppUtils.log("HomeActivity", "getWindowInsetValues")
            val decorView = window.decorView
            ViewCompat.setOnApplyWindowInsetsListener(
                decorView,
                HomeActivityCallbacks(this, 0)
            )
        }

    }

    public override fun onStart() {
        super.onStart()

        // Same billing start as onCreate, for starts where billing is still STATE_NONE. The
        // billing listener is added again here.
        if (SubscriptionManager.getInstance().state === InitialisationState.STATE_NONE) {
            val encodedKey = getString(R.string.base64web_key)
            val subscriptionManager = SubscriptionManager.getInstance()
            val decoded = Base64.decode(encodedKey, Base64.DEFAULT)
            val key = String(decoded, StandardCharsets.UTF_8)
            subscriptionManager.billingManager = BillingManager(this, subscriptionManager.billingListener, key)
            subscriptionManager.state = InitialisationState.STATE_REQUESTED
            SubscriptionManager.getInstance().addListener(billingListener)
        }

        onboardingConsent = OnboardingConsent.getInstance()
        AppUtils.log("HomeActivity", "setupOnBoardingInterface OnBoardingInterface")
        // A new dispatcher is created for every start, and adding purchaseCheck creates the lazy
        // listener on the first start.
        onboardingInterface = MultiRoleDispatcher(this, 5)
        SubscriptionManager.getInstance().addListener(purchaseCheck)
        // consentChecked is reset before UiTask 13 runs 500 ms later, so this start's consent
        // check can run once.
        consentChecked = false

        Handler(Looper.myLooper()!!).postDelayed(
            UiTask(this, 13),
            500
        )

        // Session counters: every start counts toward numberOfSessions, and
        // numberOfSessionsRegistered only counts once a registration date has been stored. The
        // per-session plan count is reset to 0.
        val firebasePreferences = getSharedPreferences("firebasecounters", MODE_PRIVATE)
        val firebaseEditor = firebasePreferences.edit()
        firebaseEditor.putLong(
            "numberOfSessions",
            firebasePreferences.getLong("numberOfSessions", 0) + 1
        )
        if (firebasePreferences.getLong("dateRegistered", 0) > 0) {
            firebaseEditor.putLong(
                "numberOfSessionsRegistered",
                firebasePreferences.getLong("numberOfSessionsRegistered", 0) + 1
            )
        }
        firebaseEditor.putInt("plansThisSession", 0) // wipe them
        firebaseEditor.apply()

        // rate my app session counters
        val totalSessionCount =
            getSharedPreferences("AppRatingPreferences", MODE_PRIVATE).getInt(
                "ratingPromptSessionCount",
                0
            )
        // totalSessionCount was read before this increment. For example, a stored 5 becomes 6, but
        // the test below still sees 5 and does nothing.
        val preferencesSessionCounter =
            getSharedPreferences("AppRatingPreferences", MODE_PRIVATE)
        val totalSessionCountEditor = preferencesSessionCounter.edit()
        // we want to store the sessioncount (that's why it's not `totalSessionCount`)
        val sessions = preferencesSessionCounter.getInt("ratingPromptSessionCount", 0)
        totalSessionCountEditor.putInt("ratingPromptSessionCount", sessions + 1)
        totalSessionCountEditor.apply()

        // From the start after the sixth onward, the intermediate counter goes up by one per start
        // and stops at 2: 0 becomes 1, then 2, and then stays 2.
        if (totalSessionCount > 5) {
            val intermediateSessions =
                getSharedPreferences("AppRatingPreferences", MODE_PRIVATE)
            val intermediateSessionsEditor = intermediateSessions.edit()
            val numInter = intermediateSessions.getInt("numberIntermediateSessions", 0)
            intermediateSessionsEditor.putInt(
                "numberIntermediateSessions",
                if (numInter < 2) numInter + 1 else numInter
            )
            intermediateSessionsEditor.apply()
        }
    }

    /**
     * Shows the on-screen indicator, coloured by interaction type; a null or unlisted type uses
     * the divider colour. The view must be in the layout, or findViewById(...)!! throws.
     */
    fun showInteractionIndicator(type: InteractionType?) {
        AppUtils.log("HomeActivity", "triggerInteractionType [$type]")

        val counterInteractTextView = findViewById<TextView>(R.id.activity_home_counter_interact)!!
        counterInteractTextView.visibility = View.VISIBLE

        when (type) {
            InteractionType.MAJOR_INTERACTION -> counterInteractTextView.setBackgroundColor(
                getColor(R.color.colorReminder)
            )

            InteractionType.MINOR_INTERACTION -> counterInteractTextView.setBackgroundColor(
                getColor(R.color.colorFreeForm)
            )

            InteractionType.TIMER -> counterInteractTextView.setBackgroundColor(
                getColor(R.color.colorAux)
            )

            InteractionType.BLOCKED_MODE -> counterInteractTextView.setBackgroundColor(
                getColor(R.color.colorRoute)
            )

            else -> counterInteractTextView.setBackgroundColor(getColor(R.color.clock_color_divider))
        }

        if (interactionTimer == null) {
            interactionTimer = InterstitialCountdown(this, counterInteractTextView).start()
        }
    }

    /**
     * Decides the ad state. Purchased ads lead to removeAds. When ads are ready, it builds the
     * banner, registers lifecycle and listeners, and may start one interstitial check. When they
     * are not ready, it shows or waits for the consent form, or falls back to non-personalised
     * startup.
     */
    fun setupAdvertising() {
        AppUtils.log("HomeActivity", "checkAds")

        // Debug and test-lab devices are marked as purchased before the destroyed check, so on
        // those devices the final branch removes ads.
        if (AppUtils.isDebugDevice() || AppUtils.isTestLab()) {
            TaggedAdapter.removeAdsPurchased()
        }

        AppUtils.log("HomeActivity", "setupAdvertising")

        if (isDestroyed) {
            return
        }

        AppUtils.log("i", "isRemoveAdsPurchased [" + TaggedAdapter.adsPurchased + "]")
        if (!TaggedAdapter.adsPurchased) {
            if (TaggedAdapter.blendedReady) {

                TaggedAdapter.setAdmobKeys()
                // The banner is created once per activity instance, in the banner layout from
                // activity_home.
                if (bannerAd == null) {
                    AppUtils.log("HomeActivity", "setupAdvertising create banner")
                    val bannerLayout = findViewById<RelativeLayout>(R.id.activity_home_bannerLayout)!!
                    AppUtils.log("i", "createNewBanner")
                    val banner: BannerAdController
                    if (RemoteConfigManager.getInstance().remoteConfig.getBoolean("ad_banner_manual_refresh_enabled")) {
                        AppUtils.log("i", "createNewBanner with manual refresh")
                        RemoteConfigManager.getInstance().remoteConfig.getLong("ad_banner_refresh_seconds")
                        banner = BannerAdController(this, bannerLayout)
                    } else {
                        AppUtils.log("i", "createNewBanner with auto refresh")
                        banner = BannerAdController(this, bannerLayout)
                    }
                    bannerAd = banner
                    banner.activity = this
                }

                val adapter = TaggedAdapter.getInstance()
                AppUtils.log("i", "addLifecycleObserver")
                // One AppLifecycleObserver is stored on the adapter and reused. LifecycleRegistry
                // ignores adding an observer that is already registered, so repeated calls do not
                // add duplicates.
                if (adapter.value == null) {
                    adapter.value = AppLifecycleObserver()
                }
                lifecycle.addObserver(adapter.value as AppLifecycleObserver)

                AppUtils.log("i", "listenForRemoveAds")
                // The adapter's active activity points here until onDestroy clears it.
                TaggedAdapter.activeActivity = this
                // The first session (count of 1 or less) never starts an interstitial check. Later
                // sessions need the callbacks' permission.
                if (AppUtils.getSessionCount(this) <= 1L) {
                    AppUtils.log("HomeActivity", "setupAdvertising first session so no interstitials")
                } else if (refreshCallback.canShowInterstitial()) {

                    if (!TaggedAdapter.isBlendedModeEnabled()) {
                        AppUtils.log("HomeActivity", "setupAdvertising we would like to check if we can show an interstitial")

                        if (!interstitialRequested) {
                            // App-open ads are blocked before the interstitial check starts, so
                            // the two kinds do not compete on launch.
                            AppUtils.appOpenAdBlocked = true
                            interstitialRequested = true

                            AppUtils.log("HomeActivity", "setupAdvertising try to show interstitial campaign if allowed")
                            if (!TaggedAdapter.isBlendedModeEnabled()) {
                                val campaignManager = InterstitialManager2.getInstance()
                                AdLog.debug("w", "showCampaignIfAllowed")
                                AdLog.breadcrumb("w", "showCampaignIfAllowed")
                                // The campaign check runs on InterstitialManager2's executor, off
                                // the main thread, and HomeTimer mode 0 is started alongside it.
                                val task = InterstitialCheckTask(campaignManager, this, this, 0)
                                InterstitialManager2.executor.execute(task)
                            }

                            HomeTimer(this, 0).start()
                        } else {
                            AppUtils.log("HomeActivity", "setupAdvertising setupAppOpenAds")
                        }
                    } else {
                        // In blended mode this activity listens for interstitial events, which are
                        // the callbacks above. removeAds unregisters it under the same list's
                        // lock.
                        InterstitialManager.addListener(this)
                        if (TaggedAdapter.isBlendedAdsDebug(this)) {
                            TaggedAdapter.getInstance()
                            BlendedInterstitialManager.getInstance().activity = this
                        }

                        if (!interstitialRequested) {
                            AppUtils.appOpenAdBlocked = true
                            interstitialRequested = true

                            AppUtils.log("HomeActivity", "setupAdvertising try to show interstitial campaign if allowed")
                            val blendedManager = BlendedInterstitialManager.getInstance()
                            AdLog.debug("g", "showCampaignIfAllowed")
                            // The blended campaign check runs on its own executor with action mode
                            // 20, and HomeTimer mode 1 is started alongside it.
                            val task = ActionRunnable2(20, blendedManager, this)
                            BlendedInterstitialManager.executor.execute(task)

                            HomeTimer(this, 1).start()
                        } else {
                            AppUtils.log("HomeActivity", "setupAdvertising interstitial in countdown")
                        }
                    }
                }
            } else {
                AppUtils.log("HomeActivity", "setupAdvertising ads not ready")
                val helper = consentManager
                val information = helper.consentInformation
                // Ads are not ready. With consent REQUIRED and a form available, the form is
                // shown. With REQUIRED but the form not loaded yet, UiTask 5 is posted after 5000
                // ms. In all other cases ads start in non-personalised mode.
                if (information != null) {
                    if (information.isConsentFormAvailable &&
                        helper.consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                    ) {
                        AppUtils.log("HomeActivity", "setupAdvertising we now have a form, show")
                        helper.showConsentForm(this, interstitialCallback)
                        return
                    }
                    if (helper.consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED &&
                        helper.consentForm == null
                    ) {
                        // wait for form to load!
                        AppUtils.log("HomeActivity", "setupAdvertising wait for the consent form")
                        waitingForConsentForm = true
                        Handler().postDelayed(UiTask(this, 5), 5000)
                        return
                    }
                }
                AppUtils.log("HomeActivity", "setupAdvertising starting ads in non personalised mode")
                TaggedAdapter.setReadyListener(this)
                // StartupTask mode 0 is queued to run once remote config is ready, with this
                // activity registered again to hear TaggedAdapter's readiness.
                RemoteConfigManager.getInstance().whenReady(StartupTask(this, 0))
            }
        } else {
            // Remove ads if pending.
            removeAds()
        }
    }

    /**
     * Routes an incoming intent. The notification router gets the first chance; after that the
     * action decides: route planning, line status, subscription, remote messages, view URIs or
     * main launches. deepLinkHandled is reset on every call.
     */
    fun processIntent(newIntent: Intent?) {

        AppUtils.deepLinkHandled = false

        // An intent without an action only registers the exit manager: always before Android 13,
        // and from 13 on only when no notification permission is needed. When permission is
        // needed, the intent continues to the router.
        if (newIntent == null || newIntent.action == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                CarriageExitManager.getInstance().register(this)
                return
            }
            CarriageExitManager.getInstance()
            if (!CarriageExitManager.needsNotificationPermission(this)) {
                CarriageExitManager.getInstance().register(this)
                return
            }
        }

        val notificationManager = CarriageExitManager.getInstance()
        AppUtils.log("f", "checkIntent")
        // When the router handles the intent, the activity's current intent is emptied in place
        // and then set to null, so it is not handled again.
        val isHandled = NotificationRouter.getInstance().handleIntent(this, newIntent)
        if (isHandled) {
            AppUtils.log("f", "checkIntent set intent null")

            if (intent != null) {
                getIntent().removeExtra("key")
                getIntent().replaceExtras(Bundle())
                getIntent().data = null
                getIntent().setFlags(0)
                getIntent().action = ""
            }
            setIntent(null)
        } else {
            AppUtils.log("f", "checkIntent register")

            CarriageExitManager.getInstance()
            if (CarriageExitManager.needsNotificationPermission(this)) {
                notificationManager.register(this)
            }
        }
        // actionPending records whether the router took the intent. A handled intent then opens
        // its pending target once, and the flag is cleared before doing so.
        notificationManager.actionPending = isHandled

        AppUtils.log("f", "checkIntent handled = $isHandled")

        if (isHandled) {
            AppUtils.log("HomeActivity", "intent handled by notificationhelper")

            if (CarriageExitManager.getInstance().actionPending) {
                AppUtils.log("HomeActivity", "processIntent notification pending, execute")
                val pendingManager = CarriageExitManager.getInstance()
                AppUtils.log("f", "executeIntent actionPending[" + pendingManager.actionPending + "]")
                if (pendingManager.actionPending) {
                    pendingManager.actionPending = false
                    NotificationRouter.getInstance().openPending(this)
                }
            }
            return
        } else if (newIntent != null && newIntent.action != null) {

            // Route-plan requests need at least three extras, or the activity finishes. Start and
            // end arrive as "lat,lng" strings and are snapped to the nearest stations.
            if (newIntent.action!!.contentEquals("uk.co.teldera.isubway.intent.action.PLAN_ROUTE")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    CarriageExitManager.getInstance()
                    if (!CarriageExitManager.needsNotificationPermission(this)) {
                        CarriageExitManager.getInstance().register(this)
                    }
                } else {
                    CarriageExitManager.getInstance().register(this)
                }

                if (newIntent.extras == null || newIntent.extras!!.size() < 3) {
                    finish()
                } else {
                    TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)
                    val lineRepository = Repositories.getLineRepository()
                    val requestId = newIntent.getStringExtra("source-id")
                    val isNow = newIntent.getBooleanExtra("route-now", false)

                    val latLng_ = parseLatLng(newIntent.getStringExtra("start-station"))
                    val latLng_end = parseLatLng(newIntent.getStringExtra("end-station"))
                    // If either coordinate fails to parse, UiTask 1 is posted after 400 ms instead
                    // of opening the planner.
                    if (latLng_ != null && latLng_end != null) {
                        val fromStationId = lineRepository.nearestStation(latLng_, 0)
                        val toStationId = lineRepository.nearestStation(latLng_end, 0)

                        val startStationName = lineRepository.getStationDisplayName(this, fromStationId)
                        val endStationName = lineRepository.getStationDisplayName(this, toStationId)

                        // When both display names are 3 characters or fewer, they are looked up
                        // again with findStationIndex to get full names and ids, and mode 1 is
                        // used. If either name is longer, the nearest-station results are used
                        // directly with mode 0.
                        if (startStationName.length <= 3 && endStationName.length <= 3) {
                            var fromStationName = ""
                            try {
                                fromStationName = lineRepository.getStationDisplayName(
                                    this,
                                    lineRepository.findStationIndex(startStationName)
                                )
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                            var toStationName = ""
                            try {
                                toStationName = lineRepository.getStationDisplayName(
                                    this,
                                    lineRepository.findStationIndex(endStationName)
                                )
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                            // toShort keeps only the low 16 bits, so an index above 32767 turns
                            // negative: 40000 becomes -25536.
                            val fromStationId_ =
                                lineRepository.findStationIndex(startStationName).toShort()
                            val toStationId_ =
                                lineRepository.findStationIndex(endStationName).toShort()

                            val fromLocation = StationSearchResult(
                                fromStationName,
                                fromStationId_, SearchableLocation.Type.STATION
                            )
                            val toLocation = StationSearchResult(
                                toStationName,
                                toStationId_, SearchableLocation.Type.STATION
                            )

                            // The planner opens 400 ms later only when the request carries
                            // "source-id". Without it the activity finishes.
                            if (requestId != null) {
                                Handler().postDelayed(
                                    RoutePlannerOpener(
                                        this,
                                        fromLocation, toLocation, isNow, 1
                                    ), 400
                                )
                            } else {
                                finish()
                            }

                            return
                        }

                        val fromLocation = StationSearchResult(
                            startStationName,
                            fromStationId.toShort(), SearchableLocation.Type.STATION
                        )
                        val toLocation = StationSearchResult(
                            endStationName,
                            toStationId.toShort(), SearchableLocation.Type.STATION
                        )
                        if (requestId != null) {
                            Handler().postDelayed(
                                RoutePlannerOpener(
                                    this,
                                    fromLocation, toLocation, isNow, 0
                                ), 400
                            )
                        } else {
                            finish()
                        }
                    } else {
                        // Invalid co-ordinates.
                        Handler().postDelayed(UiTask(this, 1), 400)
                    }
                }

            } else if (newIntent.action!!
                    .contentEquals("uk.co.teldera.isubway.intent.action.LINE_STATUS")
            ) {
                // Line-status requests open through HomeNavigationTask mode 0 after 600 ms. The
                // action is cleared so this intent object is not routed again.
                TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)
                Handler().postDelayed(
                    HomeNavigationTask(this, newIntent, 0), 600
                )
                newIntent.action = ""
            } else if (newIntent.action!!
                    .contentEquals("sub")
            ) {
                // Subscription intents hide the banner at once, then run HomeNavigationTask mode 1
                // after 400 ms, and clear the action too.
                TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)
                findViewById<View>(R.id.activity_home_bannerLayout)!!.visibility = View.GONE
                Handler().postDelayed(
                    HomeNavigationTask(this, newIntent, 1), 400
                )
                newIntent.action = ""
            } else if (newIntent.action!!
                    .contentEquals("intentRemoteMessage")
            ) {
                // Remote-message intents are acted on only when they carry extras. Their action is
                // left as it is.
                if (newIntent.extras != null) {
                    TaggedAdapter.triggerBlendedInterstitial(this, InteractionType.BLOCKED_MODE, this)
                    Handler().postDelayed(HomeNavigationTask(this, newIntent, 2), 400)
                }
            } else if (newIntent.action!!.contentEquals(Intent.ACTION_VIEW)) {
                val intentUri = newIntent.data
                AppUtils.log("HomeActivity", "intent data = $intentUri")
                if (intentUri != null) {
                    val host = intentUri.host
                    // Example: a view URI with host "mxintent" and first segment "ad" shows a
                    // campaign straight away, and only in non-blended mode. Any other host is
                    // handled as a deep link.
                    if (host != null && host.contains("mxintent")) {
                        val pathParams = intentUri.pathSegments
                        if (pathParams != null && pathParams.size > 0) {
                            val key = pathParams[0]
                            if (key != null && key == "ad" && !TaggedAdapter.isBlendedModeEnabled()) {
                                InterstitialManager2.getInstance().showCampaignNow(this, this, "intent")
                            }
                        }
                    } else {
                        handleDeepLink(newIntent)
                    }
                }
            } else if (newIntent.action!!.contentEquals(Intent.ACTION_MAIN)) {
                // A main launch carrying a "deeplink" extra is a deep link. Any other main launch
                // only registers the exit manager, under the same Android 13 permission rule as
                // above.
                if (newIntent.extras != null && newIntent.hasExtra("deeplink")) {
                    handleDeepLink(newIntent)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    CarriageExitManager.getInstance()
                    if (!CarriageExitManager.needsNotificationPermission(this)) {
                        CarriageExitManager.getInstance().register(this)
                        return
                    }
                } else {
                    CarriageExitManager.getInstance().register(this)
                }
            }
        }
    }

    /** A tap on the route planner's locations box, outside its fields, closes the keyboard. */
    fun onRoutePlannerAction() {
        AppUtils.hideKeyboard(this)
    }

    /**
     * On landscape phones the orientation is locked first, so opening the card does not rotate the
     * screen.
     */
    fun openStationInfo(id: Int) {
        if (!AppUtils.isTablet(this) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppUtils.lockOrientation(this)
        }
        val args = Bundle()
        args.putInt("station-id", id)
        // The station card opens over the map. mapFragment!! then requires the map to exist.
        showFragment("StationInfoHoldFragment", args, null)
        val map = mapFragment!!
        // The overlays are reset, cleared and redrawn, the map's total is set to 0, and any
        // pending station is dropped before the card is marked as shown.
        OverlayUpdater.reset()
        OverlayUpdater.clear()
        map.refreshOverlays()
        map.viewModel.getTotal().setValue(0)
        AppUtils.pendingStation = null
        map.stationCardShown = true
        // MapDelayedRunnable mode 1 for this station runs 2000 ms later.
        Handler().postDelayed(MapDelayedRunnable(map, id, 1), 2000L)
    }

    /**
     * Static state shared by every HomeActivity instance in the process.
     */
    companion object {
        /** Screens log their analytics views while this is set; the helper still honours the opt-out. */
        @JvmField
        var trackingEnabled = true

        /**
         * Set to false at the start of onCreate's view setup and to true once the map and intent
         * handling are done.
         */
        var setupComplete = false

        var adsCheckDone = false

        /**
         * Set from OnboardingConsent.getInstance() on every onStart.
         */
        var onboardingConsent: OnboardingConsent? = null

        /**
         * Parses a "lat,lng" string. Trailing empty parts are dropped and parts after the second
         * are ignored. "51.5,-0.12" gives LatLng(51.5, -0.12) and "1,2,3" gives (1, 2). Null, a
         * single value or non-numbers print a stack trace and return null.
         */
        fun parseLatLng(location: String?): LatLng? {
            try {
                val location_ = location!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val latitude_passed = location_[0].toDouble()
                val longitude_passed = location_[1].toDouble()
                return LatLng(latitude_passed, longitude_passed)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return null
        }

        /**
         * Returns the side_menu_links entry from remote config whose "id" equals the row key, as a
         * JSON string. The loop keeps scanning, so with duplicate ids the last match wins, and
         * with no match it returns "". A malformed array is rethrown as RuntimeException.
         */
        fun findSideMenuLinkJson(item: DrawerRow): String {
            val sidemenu_layout = RemoteConfigManager.getInstance().remoteConfig.getString("side_menu_links")
            try {
                val ja = JSONArray(sidemenu_layout)
                var sidemenu_json = ""
                for (i in 0 until ja.length()) {
                    val entry: JSONObject = ja.getJSONObject(i)
                    if (entry.optString("id") == item.key) sidemenu_json = entry.toString()
                }
                return sidemenu_json
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
        }
    }

}
