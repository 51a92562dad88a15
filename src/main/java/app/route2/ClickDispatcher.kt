/*
 * Routes clicks from many screens through one View.OnClickListener: the kind passed to the
 * constructor picks a branch in onClick, which casts target and payload to the types that branch
 * expects and acts on them. The branches expand route schematics, record journey result choices,
 * swap route planner endpoints, toggle favourites, page result views, share ad logs and hand
 * search picks to view models, often navigating through HomeActivity.showFragment. Nothing is kept
 * between clicks except the three constructor values; each branch reads and changes the adapters,
 * fragments, view models or preferences it is given. The creator must pair each kind with a target
 * and payload of the matching types, or the cast throws when the view is tapped.
 */
package app.route2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import com.inmobi.media.N7
import com.inmobi.media.m7
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import app.callback2.LibraryAccess
import app.remoteconfig.RemoteConfig
import analytics.FirebaseAnalyticsHelper
import app.departures.ui.FavouriteRoutesAdapter
import app.departures.ui.FavouriteViewHolder
import app.geometry.MapFragment
import app.tasks.SwitchRunnable
import app.ui.NotificationSettingsFragment
import app.ui.DebugInfoFragment
import app.ui.RoutePlannerResultFragment
import app.ui.RoutePlannerResultsFragment
import app.ui.RouteResultFragment
import app.ui.StationInfoFragment
import app.ui.StationInfoHoldFragment
import com.melvovio.advertising.adlogs.AdLogger
import com.melvovio.advertising.adlogs.LogAdapter
import com.melvovio.advertising.adlogs.LogViewerFragment
import com.melvovio.subscription.library.Logger
import com.melvovio.subscription.library.SubscriptionManager
import app.util.BundleFactory
import com.android.billingclient.api.ProductDetails as ProductSku
import app.analytics.Analytics
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.beta.BetaFeedbackDatabaseHandler
import uk.co.teldera.isubway.model.FavouriteManager
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.model.StationSearchResult
import uk.co.teldera.isubway.model.datamanager.LineDetails
import uk.co.teldera.isubway.model.favourites.FavouriteRoute
import uk.co.teldera.isubway.model.routeplanner.`RoutePlannerAlternative$Type` as AlternativeType
import uk.co.teldera.isubway.model.routeplanner.`RoutePlannerResult$RouteType` as RouteType
import uk.co.teldera.isubway.model.routeplanner.`RouteSegment$Type` as SegmentType
import uk.co.teldera.isubway.search.LocationViewHolder
import uk.co.teldera.isubway.search.SearchResultsAdapter
import uk.co.teldera.isubway.search.SearchResultsAdapter2
import uk.co.teldera.isubway.ui.BetaFeedbackActivity
import uk.co.teldera.isubway.ui.FavouritesActionActivity
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.ui.InternalNotificationActivity
import uk.co.teldera.isubway.ui.RoutePlannerFragment
import uk.co.teldera.isubway.utils.AppUtils
import uk.co.teldera.isubway.utils.StationJsonParser

/**
 * Shared click listener; [kind] selects the action, [target] and [payload] are its arguments.
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {

    /**
     * Any kind outside 0 to 19 falls to the else branch and is treated as a SearchResultsAdapter2
     * row tap; a target or payload of the wrong type makes the cast throw ClassCastException here
     * rather than at construction.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Expands or collapses the intermediate stops below the tapped segment
                val adapter = target as RouteSegmentAdapter
                val segment = adapter.segments
                val item = payload as RouteSegment
                val pos = segment.indexOf(item)
                AppUtils.logDebug("s", "onExpandButtonPressed pos [$pos]")
                var pos2 = pos + 1
                // The row after the tapped segment decides the direction: if it is not
                // INTERMEDIATE, the stops are collapsed and get inserted, otherwise they are shown
                // and get removed.
                val flag = (adapter.segments[pos2] as RouteSegment).type != SegmentType.INTERMEDIATE
                // The tapped row is redrawn in both cases so its expand control can reflect the
                // new state.
                adapter.notifyItemChanged(pos)
                val points = item.points
                if (flag) {
                    AppUtils.logDebug("s", "is insertion [" + points.size + "]")
                    val pp = BundleFactory.create("interaction", "show")
                    FirebaseAnalyticsHelper.getInstance().logEvent(pp, "RouteSchematic_Show_Hide")
                    // Stops go in right after the tapped segment in their own order; for a segment
                    // at position 3 with two points they land at 4 and 5, the range (4, 2) is
                    // announced, then row 6 is refreshed.
                    for (i in points.indices) {
                        val segment2 = points[i] as RouteSegment
                        segment.add(pos2 + i, segment2)
                        AppUtils.logDebug("s", "add at[" + (pos2 + i) + "] [" + segment2.label + "]")
                    }
                    adapter.notifyItemRangeInserted(pos2, points.size)
                    adapter.notifyItemChanged(points.size + pos2)
                } else {
                    AppUtils.logDebug("s", "is removal [" + points.size + "]")
                    val pp = BundleFactory.create("interaction", "hide")
                    FirebaseAnalyticsHelper.getInstance().logEvent(pp, "RouteSchematic_Show_Hide")
                    // Removal walks from the highest index down so that each removeAt leaves the
                    // indices of the rows still to be checked unchanged; only INTERMEDIATE rows
                    // are removed, so a non-stop row in that range stays.
                    for (i in points.indices.reversed()) {
                        val segment2 = segment[pos2 + i] as RouteSegment
                        if (segment2.type == SegmentType.INTERMEDIATE) {
                            segment.removeAt(pos2 + i)
                            AppUtils.logDebug("s", "remove at[" + (pos2 + i) + "] [" + segment2.label + "]")
                        }
                    }
                    adapter.notifyItemRangeRemoved(pos2, points.size)
                    adapter.notifyItemChanged(pos2)
                }
                // This reuses pos2 as a new index built from the point count alone, not from the
                // tapped position, and refreshes that row only if it lies inside the list.
                pos2 = points.size + 1
                if (pos2 >= adapter.segments.size) {
                    return
                }
                adapter.notifyItemChanged(pos2)
            }
            1 -> {
                val adapter = target as RouteResultsAdapter
                val alternative = payload as RouteAlternative
                val type = StringBuilder()
                type.append("alternative_")
                // The chosen alternative's route type becomes a lowercased label such as
                // alternative_bus, sent with the select event.
                type.append(alternative.routeType.toString().lowercase(java.util.Locale.getDefault()))
                val field = type.toString()
                val ctx = adapter.context
                if (ctx != null) {
                    // The selection counter is read from JourneyPlanPreferences and increased by
                    // one, so a stored 2 yields 3, which is passed to
                    // AppUtils.setJourneySelectCount and logged with the stored ResultTime;
                    // without a context none of this is recorded.
                    val selectCount = ctx.getSharedPreferences("JourneyPlanPreferences", 0).getInt("SelectCount", 0) + 1
                    AppUtils.setJourneySelectCount(ctx, selectCount)
                    val preferences = ctx.getSharedPreferences("JourneyPlanPreferences", 0)
                    val resultTime = preferences.getString("ResultTime", "")
                    val args = Bundle()
                    args.putString("result_time", resultTime)
                    args.putInt("select", selectCount)
                    args.putString("selected_result", field)
                    Analytics.logBundleEvent(args, "JourneyPlan_Result_Select")
                }
                val planner = adapter.planner
                if (planner != null) {
                    val scrollLength = planner.scrollLength
                    // scrollLength works as a one-shot flag here: only the first selection while
                    // it is 0 logs the time since planner.startTime, after which it is no longer
                    // 0.
                    if (scrollLength == 0) {
                        planner.scrollLength = scrollLength + 1
                        val param = HashMap<String, String>()
                        param["PlanRouteTime"] = (java.lang.System.currentTimeMillis() - planner.startTime).toString()
                        Analytics.logEventMap("RouteSummaryPlanRouteTime", param)
                    }
                    val routeType = alternative.routeType
                    if (routeType == AlternativeType.BUS) {
                        val ctx = planner.context
                        val dataManager = planner.dataManager
                        val start = RoutePlannerResultsFragment.startLocation
                        val end = RoutePlannerResultsFragment.endLocation
                        // If the external bus app is installed, a deep link carrying both
                        // endpoints' names and coordinates is opened with ACTION_VIEW; if no
                        // activity handles it, a warning event is logged instead of crashing.
                        if (AppUtils.isPackageInstalled(ctx, "com.teldera.buslondon")) {
                            Analytics.logEvent("open_btl")
                            val latLngStart = StationJsonParser.toLatLng(dataManager, start)
                            val latLngEnd = StationJsonParser.toLatLng(dataManager, end)
                            if (ctx != null) {
                                val url = ("buslondon://routeplan?origintitle=" + start.name +
                                        "&originlat=" + latLngStart!!.latitude + "&originlng=" + latLngStart.longitude +
                                        "&desttitle=" + end.name + "&destlat=" + latLngEnd!!.latitude + "&destlng=" + latLngEnd.longitude)
                                val intent = Intent("android.intent.action.VIEW")
                                intent.setData(Uri.parse(url))
                                try {
                                    ctx.startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    Analytics.logEvent("WARNING_BUS_INTENT_FAIL")
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            Analytics.logEvent("RouteSummaryNoBTLTapBTL")
                            // When the app is absent, its store listing is opened instead.
                            AppUtils.launchUrl(ctx!!, "https://play.google.com/store/apps/details?id=com.teldera.buslondon&referrer=utm_source%3Dtubemapandroid%26utm_medium%3Ddeeplink%26utm_campaign%3Dtubemapandroid")
                        }
                    } else if (routeType == AlternativeType.WALK) {
                        // Every online result whose JSON mode_key equals WALK, ignoring case, is
                        // made the selected state, marked ALTERNATIVE, and the view model receives
                        // the planner's result lists before the result fragment is shown.
                        for (planState in planner.onlineResults as ArrayList<RoutePlannerState>) {
                            val json = planState.json
                            if (json != null && json.optString("mode_key").equals("WALK", ignoreCase = true)) {
                                planner.journeyPlanViewModel.selectedLocation.value = planState
                                (planner.journeyPlanViewModel.selectedLocation.value as RoutePlannerState).routeType = RouteType.ALTERNATIVE
                                val viewModel = planner.journeyPlanViewModel
                                viewModel.destinationResults = planner.alternativeResults
                                viewModel.originResults = planner.onlineResults
                                viewModel.history = planner.multiModalResults
                                (planner.activity as HomeActivity).showFragment("RoutePlannerResultFragment", null, null)
                            }
                        }
                    }
                }
            }
            2 -> {
                // The activity finishes only when the success layout exists and is visible; a null
                // or hidden layout leaves the screen open and the feedbackSent flag untouched.
                val success = target as LinearLayout?
                if (success != null && success.visibility == View.VISIBLE) {
                    BetaFeedbackDatabaseHandler.feedbackSent = false
                    (payload as BetaFeedbackActivity).finish()
                }
            }
            3 -> {
                val sessionView = target as EditText
                // Empty input is ignored; otherwise the text is parsed as a whole number and
                // stored as ratingPromptSessionCount with apply, which writes in the background.
                if (!TextUtils.isEmpty(sessionView.text.toString())) {
                    val sessionInt = Integer.parseInt(sessionView.text.toString())
                    val editor = (payload as SharedPreferences).edit()
                    editor.putInt("ratingPromptSessionCount", sessionInt)
                    editor.apply()
                    // The field's background changes after the value has been queued for saving.
                    sessionView.setBackgroundColor(-16711936)
                }
            }
            4 -> {
                val fragment = target as DebugInfoFragment
                SubscriptionManager.getInstance()
                val activity = fragment.activity
                val sm = SubscriptionManager.getInstance()
                val tag = SubscriptionManager.TAG
                // The payload is the billing product to buy; the purchase flow is started for the
                // fragment's activity through the shared SubscriptionManager's billing manager.
                val product = payload as ProductSku
                Logger.debug(tag, "makeIapPurchase sku[$product] ")
                sm.billingManager.initiatePurchaseFlow(activity, product)
            }
            5 -> {
                val activity = target as InternalNotificationActivity
                // The payload map may lack mx_deeplink or hold null there, in which case no URL is
                // launched, but the event is still logged and the activity still finishes.
                val deeplink = (payload as Map<*, *>)["mx_deeplink"] as String?
                deeplink?.let { AppUtils.launchUrl(activity, it) }
                Analytics.logEvent("Internal Notification - Possitive button tapped")
                activity.finish()
            }
            6 -> {
                val fragment = target as NotificationSettingsFragment
                Analytics.logSimpleEvent("LineStatus_Notifications_Custom_Cancel")
                (fragment.activity as HomeActivity).showFragment("NotificationSettings", payload as Bundle?, null)
            }
            7 -> {
                val routeFragment = target as RoutePlannerFragment
                // The swap is refused only when both endpoints are empty; with one filled it goes
                // ahead and moves that value to the other field.
                if (routeFragment.startLocation == null && routeFragment.endLocation == null) {
                    routeFragment.shakeEmptyFields()
                    Snackbar.make(routeFragment.contentView, R.string.route_planner_missing, Snackbar.LENGTH_LONG).show()
                } else {
                    // Swaps origin and destination
                    Analytics.logEvent("Route Planner Switch Clicked")
                    // The old start is captured first because setStartLocation replaces it; the
                    // view model gets the swapped pair before the inputs do.
                    val start = routeFragment.startLocation
                    val routeViewModel = routeFragment.routeViewModel
                    routeViewModel.destination = start
                    routeViewModel.origin = routeFragment.endLocation
                    val startLocation = routeFragment.startLocationInput
                    val textWatcher = routeFragment.textWatcher
                    // The text watcher is detached while the fields are filled programmatically
                    // and reattached afterwards, so filling them does not count as user typing.
                    startLocation.removeTextChangedListener(textWatcher)
                    routeFragment.endLocationInput.removeTextChangedListener(textWatcher)
                    routeFragment.setStartLocation(routeFragment.endLocation)
                    routeFragment.setEndLocation(start)
                    val endLocation = routeFragment.endLocationInput
                    // Focus follows the text: whichever input had focus hands it to the other one.
                    if (routeFragment.startLocationInput.hasFocus()) {
                        endLocation.requestFocus()
                    } else if (endLocation.hasFocus()) {
                        routeFragment.startLocationInput.requestFocus()
                    }
                    routeFragment.startLocationInput.addTextChangedListener(textWatcher)
                    endLocation.addTextChangedListener(textWatcher)
                    val switchOriginAndDestination = payload as ImageButton
                    // The button turns half a turn each time, toggling between 0 and 360 degrees:
                    // at 0 it animates to 360, and from 180 or more it animates back to 0.
                    var angle = 360f
                    if (switchOriginAndDestination.rotation >= 180f) {
                        angle = 0f
                    }
                    switchOriginAndDestination.animate().rotation(angle).setInterpolator(AccelerateDecelerateInterpolator())
                }
            }
            8 -> {
                val routeResultFragment = target as RouteResultFragment
                val state = payload as RoutePlannerState
                // The route is looked up by its origin and destination pair; the result only
                // chooses which event is logged, as both branches make the same toggleFavourite
                // call.
                val isFavourite = FavouriteManager.isFavourite(state.origin, state.destination, routeResultFragment.context)
                val navigationListener = routeResultFragment.navigationListener
                if (!isFavourite) {
                    Analytics.logEvent("Route Planner Result Add Favourite")
                    FavouriteManager.getInstance()
                    FavouriteManager.toggleFavourite(false, state, routeResultFragment.context, routeResultFragment.toolbarView, routeResultFragment.favouriteButton, navigationListener)
                } else {
                    Analytics.logEvent("Route Planner Result Remove Favourite")
                    FavouriteManager.getInstance()
                    FavouriteManager.toggleFavourite(false, state, routeResultFragment.context, routeResultFragment.toolbarView, routeResultFragment.favouriteButton, navigationListener)
                }
            }
            9 -> {
                val routePlannerResultFragment = target as RoutePlannerResultFragment
                val pager = payload as ViewPager2
                // On page 0 the pager moves to page 1 only when the extra page is enabled, a state
                // is selected and its fares are not hidden; otherwise the tap does nothing. From
                // any other page it returns to 0, and the button icon is switched each time to
                // match.
                if (pager.currentItem == 0) {
                    if (routePlannerResultFragment.extraPageEnabled && routePlannerResultFragment.viewModel.selectedLocation.value != null && !(routePlannerResultFragment.viewModel.selectedLocation.value as RoutePlannerState).hideFares) {
                        pager.setCurrentItem(1)
                        routePlannerResultFragment.fab.setImageDrawable(ContextCompat.getDrawable(routePlannerResultFragment.requireContext(), R.drawable.ic_settings))
                    }
                } else {
                    pager.setCurrentItem(0)
                    routePlannerResultFragment.fab.setImageDrawable(ContextCompat.getDrawable(routePlannerResultFragment.requireContext(), R.drawable.ic_info))
                }
            }
            10 -> {
                Analytics.logEvent("Information_TravelGuide_Opened")
                val stationInfoFragment = target as StationInfoFragment
                // The travel guide fragment opens only when the station has a non-empty link URL;
                // the event is logged either way.
                if (stationInfoFragment.linkUrl.length > 0) {
                    (stationInfoFragment.activity as HomeActivity).showFragment("m0", payload as Bundle?, null)
                }
            }
            11 -> {
                val stationInfoHoldFragment = target as StationInfoHoldFragment
                AppUtils.logDebug("StationInfoHoldFragment", "handleTemporaryAdvisories tap")
                val params = Bundle()
                // The tapped line's code is logged as the station parameter of the advisory event.
                params.putString("station", (payload as LineDetails).code)
                Analytics.logBundleEvent(params, "temp_advisory_more_info")
                val args = Bundle()
                try {
                    // The link comes from the remote config key temporary_advisories_blog_url and
                    // is wrapped with a localized title in a JSON string argument.
                    val url = RemoteConfig.getInstance().config.getString("temporary_advisories_blog_url")
                    val json = JSONObject()
                    json.put("title", stationInfoHoldFragment.getString(R.string.more_info))
                    json.put("linkURL", url)
                    args.putString("json", json.toString())
                    args.putInt("menu_selection", R.id.action_tfl_advert)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                (stationInfoHoldFragment.activity as HomeActivity).showFragment("PromoSideMenuFragment", args, null)
            }
            12 -> {
                val mapFragment = target as MapFragment
                val switchMapButton = payload as TextView
                // The button stays unclickable while the map selection screen opens, which stops
                // repeated taps from opening it twice.
                switchMapButton.isClickable = false
                Analytics.logClick("Map Switch")
                mapFragment.animateMapToolbar(true)
                (mapFragment.activity as HomeActivity).showFragment("MapSelectionFragment", null, null)
                // Re-enables the button after a short delay
                Handler().postDelayed(SwitchRunnable(13, mapFragment, switchMapButton), 1000L)
            }
            13 -> N7.a(target as N7, payload as m7, v)
            14 -> LibraryAccess.call(target as Snackbar, "lambda\$setAction\$0", payload as View.OnClickListener, v)
            15 -> {
                // Shares a cached ad log file
                val filename = target as String?
                if (filename != null) {
                    val adLogger = AdLogger.instance
                    val fragment = payload as LogViewerFragment
                    val context = fragment.context
                    if (context != null) {
                        // The fragment's context, when attached, is stored in the logger before
                        // contextRef is read, so a detached fragment falls back to whatever
                        // context the logger held.
                        adLogger.context = context
                    }
                    val ctx = adLogger.contextRef.get() as Context?
                    if (ctx != null) {
                        // The file is looked up as adlog/<filename> under the app cache directory;
                        // if it does not exist, nothing is shared.
                        val baseDir = File(ctx.cacheDir, "adlog")
                        val fileToShare = File(baseDir, filename)
                        if (fileToShare.exists()) {
                            // The authority is the package name plus .provider, which must match a
                            // FileProvider declared in the manifest whose paths include this cache
                            // folder, or getUriForFile throws.
                            val fileProvider = FileProvider.getUriForFile(ctx, ctx.applicationContext.packageName + ".provider", fileToShare)
                            val share = Intent()
                            share.setAction("android.intent.action.SEND")
                            share.putExtra("android.intent.extra.STREAM", fileProvider)
                            share.setType("text/plain")
                            ctx.startActivity(Intent.createChooser(share, "Share Log File"))
                        }
                    }
                }
            }
            // The payload string is handed to the adapter's own item callback.
            16 -> (target as LogAdapter).onItemClick.invoke(payload as String)
            17 -> {
                val fragment = (target as FavouriteRoutesAdapter).fragment
                val activity = fragment.activity
                val favouriteRoute = payload as FavouriteRoute?
                if (activity != null && fragment.favouritesViewModel.editMode.value as Boolean) {
                    val intent = Intent()
                    intent.setClass(fragment.activity!!, FavouritesActionActivity::class.java)
                    intent.putExtra("favouriteRoute", favouriteRoute)
                    fragment.pendingSlot = fragment.resources.getInteger(R.integer.station_favourites_slot_key)
                    fragment.searchLauncher.launch(intent)
                } else {
                    fragment.showRouteResult(favouriteRoute)
                }
            }
            18 -> {
                val adapter = target as FavouriteRoutesAdapter
                val holder = payload as FavouriteViewHolder
                // The row to remove is given by the holder's absolute adapter position, with its
                // layout's context.
                adapter.removeRoute(holder.views.layout.context, holder.absoluteAdapterPosition)
            }
            19 -> {
                val adapter = target as SearchResultsAdapter
                // The row is fetched through getItem at the holder's binding position; a null item
                // or a missing listener ends the tap silently.
                val item = adapter.getItem((payload as LocationViewHolder).bindingAdapterPosition) as SearchableLocation?
                if (item != null) {
                    val listener = adapter.listener
                    if (listener != null) {
                        if (item is StationSearchResult) {
                            // A station result has its subtitle cleared before it is posted as the
                            // new origin.
                            item.setSubtitleText(null)
                        }
                        // postValue delivers the value to observers later on the main thread
                        // rather than during this click.
                        listener.viewModel.originLoading.postValue(item)
                    }
                }
            }
            else -> {
                val adapter = target as SearchResultsAdapter2
                val pos = (payload as LocationViewHolder).bindingAdapterPosition
                val items = adapter.items
                val loc: SearchableLocation?
                if (items.size > pos && pos != -1) {
                    loc = items[pos] as SearchableLocation?
                } else {
                    loc = null
                }
                if (loc != null) {
                    val listener = adapter.clickListener
                    if (listener != null) {
                        if (loc is StationSearchResult) {
                            loc.setSubtitleText(null)
                        }
                        listener.viewModel.originLoading.postValue(loc)
                    }
                }
            }
        }
    }
}
