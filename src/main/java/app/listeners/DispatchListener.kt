/*
 * Routes callbacks from many unrelated listener interfaces through one class. Each instance holds
 * a target object and an integer kind. Every overridden callback casts target to the type that
 * callback needs and forwards the call to it. Where one interface serves several hosts (Observer,
 * the refresh listener, the canvas operation, the deferred handler and the critical section), kind
 * picks the branch, and any unmatched kind falls to the else branch. The other callbacks ignore
 * kind. If kind, the real type of target and the invoked callback do not match, the cast throws a
 * ClassCastException, so each instance must be built with a pair that fits the callback it is
 * registered for.
 */
package app.listeners

import androidx.core.content.ContextCompat

import androidx.activity.result.ActivityResultCallback
import androidx.core.view.accessibility.AccessibilityViewCommand as ViewCommand
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments as CommandArgs
import app.callback2.LibraryAccess
import app.analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.ui.ArrivalBoardSelectionFragment
import app.ui.BusStopFragment
import app.ui.LineStatusFragment
import app.ui.NotificationFragment
import app.ui.SearchListFragment
import app.ui.SettingsFragment
import app.ui.StationInfoFragment2
import app.ui.StationTabsFragment
import app.ui.StreetMapFragment
import app.ui.TabPagerAdapter
import com.applovin.impl.tl
import com.google.android.datatransport.Transport
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.inappmessaging.internal.MetricsLoggerClient
import com.google.firebase.inappmessaging.internal.ProgramaticContextualTriggers
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule
import com.google.firebase.inappmessaging.internal.injection.modules.TransportClientModule
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.inmobi.media.R0_2
import com.inmobi.media.S0_2
import datasource.LineRepository
import java.util.function.Function as Mapper
import java.util.Locale
import org.json.JSONObject
import io.reactivex.FlowableEmitter as EventEmitter
import io.reactivex.FlowableOnSubscribe as SubscribeHandler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener as RefreshListener
import tokens.TokenCallback
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.model.FavouriteManager
import uk.co.teldera.isubway.model.PointOfInterest
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.onboarding.OnboardingActivity
import uk.co.teldera.isubway.ui.DepartureBoardsFragment
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.ui.OysterWebViewActivity
import uk.co.teldera.isubway.ui.SearchActivity
import uk.co.teldera.isubway.ui.ServiceStatusPlannedWebviewActivity
import uk.co.teldera.isubway.utils.AppUtils

/**
 * target is stored as Any and is cast only when a callback runs, so a wrong type is not detected
 * at construction. The kinds matched here are 0, 5 and 9 in onChanged; 2, 3, 6, 7 and 8 in
 * onRefresh; 26 in run; 28 in handle; and 21 to 23 in execute.
 */
class DispatchListener(
    val target: Any,
    val kind: Int
) : Observer<Any?>, GoogleMap.OnMarkerClickListener, ActivityResultCallback<MutableMap<String, Boolean>>,
    TabLayoutMediator.TabConfigurationStrategy, RefreshListener, Mapper<Any?, Any?>, SubscribeHandler<String>,
    ProgramaticContextualTriggers.Listener, MetricsLoggerClient.EngagementMetricsLoggerInterface,
    OnSuccessListener<Any?>, TokenCallback, com.applovin.impl.sdk.c_2.b_2,
    SynchronizationGuard.CriticalSection<Any?>, ViewCommand, CanvasCompat.CanvasOperation,
    Deferred.DeferredHandler<Any?> {

    /**
     * Receives the permission-request result, keyed by permission name. Fine location is checked
     * first, and coarse location only when fine is absent or false; getOrDefault treats a missing
     * key as false.
     */
    override fun onActivityResult(value: MutableMap<String, Boolean>) {
        // The map is viewed with nullable values so the null checks below also cover a key that is
        // present with a null value.
        @Suppress("UNCHECKED_CAST")
        val statuses = value as Map<String, Boolean?>
        val fragment = target as StreetMapFragment

        val fine = statuses.getOrDefault("android.permission.ACCESS_FINE_LOCATION", false)
        val coarse = statuses.getOrDefault("android.permission.ACCESS_COARSE_LOCATION", false)

        if (fine != null && fine) {
            fragment.requestLocationPermission()
        } else if (coarse != null && coarse) {
            fragment.requestLocationPermission()
        }

        // Runs whatever the outcome of the request, so the map is set up and the location status
        // is reported even when both permissions are denied.
        fragment.initMap()
        Analytics.updateLocationStatus(fragment.activity)
    }

    /**
     * The observed value is cast differently in each branch, so the LiveData this instance
     * observes must emit the type its kind expects: an Int for kind 0 and a SearchableLocation or
     * null for kind 9.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val height = value as Int
                val activity = target as OnboardingActivity
                try {
                    // On Xiaomi devices the blocking view is shown and its height is set to the
                    // observed value, in pixels; for example, an emitted 120 makes it 120 pixels
                    // tall. On other devices it is hidden. If the view is missing, !! throws, and
                    // the catch below only prints the trace.
                    if (Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {
                        activity.findViewById<View>(R.id.untouchable_view2)!!.visibility = View.VISIBLE
                        val lp = activity.findViewById<View>(R.id.untouchable_view2)!!
                            .layoutParams as RelativeLayout.LayoutParams
                        lp.height = height
                        activity.findViewById<View>(R.id.untouchable_view2)!!.layoutParams = lp
                    } else {
                        activity.findViewById<View>(R.id.untouchable_view2)!!.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            5 -> {
                (target as LineStatusFragment).refreshLines()
            }
            9 -> {
                // A null result does nothing: no recent is stored, no result is set, and the
                // activity stays open.
                var result = value as SearchableLocation?
                val activity = target as SearchActivity

                if (result != null) {
                    // Ordinals 0 and 2 are stored as recents directly. Ordinal 1 is resolved to a
                    // full point of interest by comparing short-converted ids, and that point
                    // replaces result. Any other ordinal stores no recent but still returns the
                    // result.
                    val ordinal = result.type.ordinal
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            activity.viewModel.selectedCategory.value as Int
                            val repo = LineRepository.getDataManager()
                            val id = result.identifier.toShort()
                            var poi: PointOfInterest? = null
                            val pointsOfInterest = repo.pointsOfInterest
                            if (pointsOfInterest != null) {
                                for (it in pointsOfInterest) {
                                    // The first entry whose id matches is taken, and the loop
                                    // stops there.
                                    if (it.id.toShort() == id) {
                                        poi = it
                                        break
                                    }
                                }
                            }
                            FavouriteManager.addRecent(poi, activity)
                            result = poi
                        } else if (ordinal == 2) {
                            FavouriteManager.addRecent(result, activity)
                        }
                    } else {
                        FavouriteManager.addRecent(result, activity)
                    }

                    // For ordinal 1 the logged name is that of the resolved point of interest;
                    // otherwise it is the name of the location passed in.
                    val attrs = HashMap<String, Any?>()
                    attrs["SelectedStation"] = result!!.name
                    Analytics.logEvent("Search Selected", attrs)

                    // The caller reads the location, its type and its location tag back under
                    // these exact keys. The activity then closes with RESULT_OK.
                    val resultIntent = Intent()
                    resultIntent.putExtra("SEARCH_RESULT_PARCELABLE", result as Parcelable)
                    resultIntent.putExtra("SEARCH_RESULT_TYPE", result.type as Parcelable)
                    resultIntent.putExtra("SEARCH_LOCATION_TAG", result.locationTag)
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                    activity.finish()
                }
            }
            else -> {
                // Acts only when the view model's query is a non-empty string. That text becomes
                // the fragment's station status response, which the arrival board and the
                // facilities list both read.
                val fragment = target as StationInfoFragment2
                if ((fragment.viewModel.query.value as String) != "") {
                    val statusText = fragment.viewModel.query.value as String?
                    if (statusText != null) {
                        fragment.stationStatusResponse = statusText
                        // The flag is cleared before the fragment is shown, so later emissions do
                        // not open the arrival board again.
                        if (fragment.shouldOpenArrivalBoard) {
                            fragment.shouldOpenArrivalBoard = false
                            val args = Bundle()
                            args.putInt("station-id", fragment.stationId)
                            args.putString("station-status-response", fragment.stationStatusResponse)
                            (fragment.activity as HomeActivity).showFragment("ArrivalBoardSelectionFragment", args, null)
                        }
                    }

                    // Reads the facilities array at a slash-separated JSON path. A non-empty array
                    // replaces the adapter's data, an empty array leaves the current data in
                    // place, and a null result clears it. Malformed JSON is caught and only
                    // printed.
                    fragment.stationStatusResponse?.let {
                        try {
                            val facilities = with(AppUtils) {
                                JSONObject(it).getJsonArrayAtPath(
                                    "msptl_response/server_response/facilities_status/facilities_array")
                            }
                            if (facilities != null) {
                                if (facilities.length() > 0) {
                                    val adapter = fragment.facilitiesAdapter
                                    adapter.facilities = facilities
                                    adapter.refresh()
                                }
                            } else {
                                val adapter = fragment.facilitiesAdapter
                                adapter.facilities = null
                                adapter.refresh()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh handler. Kind selects the screen: 2 is arrival board selection, 3 is
     * departure boards, 6 is a notification page, 7 and 8 are their own screens, and any other
     * kind reloads the planned-service web page.
     */
    override fun onRefresh() {
        when (kind) {
            2 -> {
                val fragment = target as ArrivalBoardSelectionFragment
                // The spinner is shown, then the cached result, cards and row views are cleared
                // before reloading. This way the reload starts from an empty list.
                fragment.refreshLayout.isRefreshing = true
                fragment.resourcesJson = null
                fragment.stationCards.clear()
                (fragment.binding.listContainer as LinearLayout).removeAllViews()
                fragment.loadStationStatus()
            }
            3 -> {
                val fragment = target as DepartureBoardsFragment
                // When offline, the offline state is shown. When online with both a station and a
                // line chosen (a line id of -1 means none), departures reload. Otherwise the list
                // selection is reset to -1 and the spinner is stopped here, because no load will
                // run to stop it.
                if (AppUtils.isNetworkAvailable(fragment.requireContext())) {
                    if (fragment.selectedStation != null && fragment.selectedLineId != -1) {
                        fragment.loadDepartures()
                    } else {
                        val adapter = fragment.adapter
                        if (adapter != null) {
                            adapter.selectedPosition = -1
                        }
                        adapter?.notifyDataSetChanged()
                        (fragment.binding!!.swipeRefresh as SwipeRefreshLayout).isRefreshing = false
                    }
                } else {
                    fragment.showOfflineState()
                }
            }
            6 -> {
                val fragment = target as NotificationFragment
                fragment.webView.loadUrl(fragment.link)
            }
            7 -> {
                val activity = target as OysterWebViewActivity
                // The page URL is read from a string resource referenced by its numeric id.
                activity.webView.loadUrl(activity.getString(2131952387))
            }
            8 -> (target as SearchListFragment).loadBoards()
            else -> {
                val activity = target as ServiceStatusPlannedWebviewActivity
                activity.webView.loadUrl(activity.url)
            }
        }
    }

    /**
     * Mapping function: passes target and the input value to a static helper and returns the
     * helper's result unchanged.
     */
    override fun apply(value: Any?): Any? {
        return com.applovin.impl.sdk.ad.b_2.V(target as com.applovin.impl.sdk.ad.e_2, value as tl)
    }

    /**
     * Forwards the event, together with target, to a static method of target's own class.
     */
    override fun a(event: com.applovin.impl.sdk.c_2.a_2) {
        com.applovin.impl.sdk.d_2.d(target as com.applovin.impl.sdk.d_2, event)
    }

    /**
     * Stores the received token as the settings screen's email body, replacing whatever was there.
     */
    override fun onToken(token: String) {
        val host = target as SettingsFragment
        // The token itself is kept out of the log.
        AppUtils.logDebug("V0", "ABOUT DEBUG token received")
        host.emailBody = token
    }

    /**
     * Passes the success result, with target, to a static handler.
     */
    override fun onSuccess(result: Any?) {
        S0_2.a(target as R0_2, result)
    }

    /**
     * Canvas operation: kind 26 invokes the masked layout's dispatchDraw lambda and any other kind
     * invokes the navigation view's. Each lambda is named by a string passed to LibraryAccess.call
     * along with the canvas.
     */
    override fun run(canvas: Canvas) {
        when (kind) {
            26 -> LibraryAccess.call(target as MaskableFrameLayout, "lambda\$dispatchDraw\$1", canvas)
            else -> LibraryAccess.call(target as NavigationView, "lambda\$dispatchDraw\$0", canvas)
        }
    }

    /**
     * Accessibility command whose Boolean result is whatever the drag handle's named lambda
     * returns; the cast throws if that return is not a Boolean.
     */
    override fun perform(view: View, arguments: CommandArgs?): Boolean {
        return LibraryAccess.call(target as BottomSheetDragHandleView, "lambda\$onBottomSheetStateChanged\$0", view, arguments) as Boolean
    }

    /**
     * Sends the engagement-metrics bytes through the transport held as target, via a static
     * helper.
     */
    override fun logEvent(bytes: ByteArray) {
        @Suppress("UNCHECKED_CAST")
        TransportClientModule.a(target as Transport<ByteArray>, bytes)
    }

    /**
     * Deferred handler: kind 28 hands the provider to the native component proxy, and any other
     * kind hands it to the remote config proxy with target as the listener.
     */
    override fun handle(provider: Provider<Any?>) {
        when (kind) {
            28 -> {
                CrashlyticsNativeComponentDeferredProxy.b(
                    target as CrashlyticsNativeComponentDeferredProxy,
                    provider
                )
            }
            else -> {
                RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
            }
        }
    }

    /**
     * Pushes each trigger string into the emitter held as target, which pairs with the emitter
     * registered in subscribe.
     */
    override fun onEventTrigger(trigger: String) {
        @Suppress("UNCHECKED_CAST")
        ProgrammaticContextualTriggerFlowableModule.a(target as EventEmitter<String>, trigger)
    }

    /**
     * Critical-section body: kind 21 cleans up the event store, 22 loads client metrics, 23 runs
     * the uploader's named lambda, and any other kind runs the work initializer's. The value
     * produced is returned to the synchronization guard.
     */
    override fun execute(): Any? {
        return when (kind) {
            21 -> (target as EventStore).cleanUp()
            22 -> (target as ClientHealthMetricsStore).loadClientMetrics()
            23 -> LibraryAccess.call(target as Uploader, "lambda\$logAndUpdateState\$6")
            else -> LibraryAccess.call(target as WorkInitializer, "lambda\$ensureContextsScheduled\$0")
        }
    }

    /**
     * Hands each new subscriber's emitter to the module held as target.
     */
    override fun subscribe(emitter: EventEmitter<String>) {
        ProgrammaticContextualTriggerFlowableModule.b(target as ProgrammaticContextualTriggerFlowableModule, emitter)
    }

    /**
     * Returning true marks the click as consumed, so the map's default marker behaviour does not
     * run. If the companion app is installed, it is launched with a nearby action and the marker's
     * geo URI; otherwise a store page is opened.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val fragment = target as BusStopFragment
        val position = marker.position
        // Locale.ENGLISH keeps a dot as the decimal separator: latitude 51.5 and longitude -0.12
        // become geo:51.500000,-0.120000.
        val geoUri = String.format(Locale.ENGLISH, "geo:%f,%f", position.latitude, position.longitude)
        if (!AppUtils.isAppInstalled(fragment.context, "com.teldera.buslondon")) {
            AppUtils.openUrl(fragment.activity,
                "https://play.google.com/store/apps/details?id=com.teldera.buslondon&referrer=utm_source%3Dtubemapandroid%26utm_medium%3Ddeeplink%26utm_campaign%3Dtubemapandroid")
        } else {
            AppUtils.launchApp(fragment.activity, "com.teldera.buslondon",
                "com.teldera.buslondon.LAUNCH_NEARBY", geoUri)
        }
        return true
    }

    /**
     * Titles come from the pager adapter; with no adapter, the tab text is set to null. When the
     * host has an icon tab, position 1 gets three leading spaces and the first one is replaced by
     * the drawable; every other position shows its plain title.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val binding = (target as StationTabsFragment).views!!
        val adapter = (binding.third as ViewPager2).adapter as TabPagerAdapter?
        var text: CharSequence? = null

        if (adapter != null) {
            val host = adapter.host
            val titles = adapter.titles
            if (host.hasIconTab && position == 1) {
                val d = ContextCompat.getDrawable(host.requireContext(), R.drawable.ic_iggy_new)
                if (d != null) {
                    d.intrinsicWidth
                    // A drawable needs bounds before an ImageSpan can draw it. Here it is 50 by 50
                    // pixels, whatever its intrinsic size. The 2 passed below is ImageSpan's
                    // centre alignment.
                    d.setBounds(0, 0, 50, 50)
                }
                val spannable = SpannableString("   " + titles[position])
                val span = if (d != null) ImageSpan(d, 2) else null
                spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = spannable
            } else {
                text = titles[position] as CharSequence?
            }
        }

        tab.text = text
    }
}
