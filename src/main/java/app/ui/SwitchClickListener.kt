/*
 * Handles clicks from several screens with one View.OnClickListener. The integer kind picks a
 * branch, and each branch casts the untyped owner and view arguments to the types it expects.
 * Branches either show or hide a panel and set a matching icon, submit beta feedback, toggle a
 * saved route, or swap a planned route's ends and rebuild its results. The swap writes the new
 * ends to the RoutePlannerResultsFragment companion fields before anything reads them again, so
 * later reads already see the swapped values.
 */
package app.ui

import androidx.core.content.ContextCompat

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.Analytics
import app.config.AppConfig
import app.departures.ui.DepartureAdapter
import app.route2.OfflineRouteFinder
import app.route2.RoutePlannerState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.beta.BetaFeedbackDatabaseHandler
import uk.co.teldera.isubway.model.FavouriteManager
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.ui.BetaFeedbackActivity
import uk.co.teldera.isubway.utils.AppUtils

/**
 * Kind 0 expects a BetaFeedbackActivity and two LinearLayouts, 1 a RouteResultFragment with a
 * LinearLayout and an ImageView, 2 a RoutePlannerResultsFragment with two SearchableLocation
 * values, 3 a RoutePlannerResultsFragment with a TextView and an optional Bundle, and any other
 * value a DepartureAdapter with a LinearLayout and an ImageView; a wrong pairing throws
 * ClassCastException at the first cast.
 */
class SwitchClickListener(
    val owner: Any?,
    val kind: Int,
    val firstView: Any?,
    val secondView: Any?,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                Analytics.logEvent("BetaMap_SendFeedback_Tapped")
                val activity = owner as BetaFeedbackActivity
                val inputManager: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(activity.feedbackInput?.windowToken, 0)

                // The field's text is stored, then firstView is hidden and secondView shown, and
                // only after that is the shared sent flag set.
                BetaFeedbackDatabaseHandler.writeFeedbackToDatabase(activity.feedbackInput?.text.toString())

                (firstView as LinearLayout?)?.visibility = View.GONE
                (secondView as LinearLayout?)?.visibility = View.VISIBLE
                BetaFeedbackDatabaseHandler.feedbackSent = true
            }
            1 -> {
                val fragment = owner as RouteResultFragment
                val defBackUpText = firstView as LinearLayout
                val toggleIcon = secondView as ImageView
                // Any visibility other than VISIBLE, INVISIBLE included, counts as collapsed, so
                // the tap shows the panel with the collapse icon.
                when (defBackUpText.visibility) {
                    View.VISIBLE -> {
                        defBackUpText.visibility = View.GONE
                        toggleIcon.setImageDrawable(
                            ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.expand
                            )
                        )
                    }

                    else -> {
                        defBackUpText.visibility = View.VISIBLE
                        toggleIcon.setImageDrawable(
                            ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.collapse
                            )
                        )
                    }
                }
            }
            2 -> {
                val fragment = owner as RoutePlannerResultsFragment
                FavouriteManager.isFavourite(
                    firstView as SearchableLocation?, secondView as SearchableLocation?, fragment.context,
                ).let { foundFavorite ->
                    val listener = fragment.listener
                    // Both outcomes make the same toggleFavourite call with the same arguments;
                    // the branches differ only in the analytics event they log.
                    when (foundFavorite) {
                        false -> {
                            Analytics.logEvent("Route Planner Select Add Favourite")
                            FavouriteManager.getInstance()
                            FavouriteManager.toggleFavourite(
                                false, fragment.searchRequest, fragment.context, fragment.headerView,
                                fragment.saveRouteButton, listener
                            )
                        }
                        true -> {
                            Analytics.logEvent("Route Planner Select Remove Favourite")
                            FavouriteManager.getInstance()
                            FavouriteManager.toggleFavourite(
                                false, fragment.searchRequest, fragment.context, fragment.headerView,
                                fragment.saveRouteButton, listener
                            )
                        }
                    }
                }
            }
            3 -> {
                val fragment = owner as RoutePlannerResultsFragment
                fragment.logRouteSummaryAnalytics()
                fragment.resultsList.removeAllViews()
                fragment.offlineRefreshPending = true
                fragment.refreshLayout.isRefreshing = true

                // Rotation alternates: below 180 degrees it animates to 360, otherwise back to 0,
                // so the first tap turns 0 to 360 and the next turns 360 to 0; animate() starts on
                // its own without start().
                val rotation = if (fragment.planButton.rotation < 180.0f) 360.0f else 0.0f
                fragment.planButton.animate().rotation(rotation).setInterpolator(AccelerateDecelerateInterpolator())
                fragment.planButton.isEnabled = false

                // Swap origin and destination
                val newStart = RoutePlannerResultsFragment.endLocation
                val newEnd = RoutePlannerResultsFragment.startLocation
                RoutePlannerResultsFragment.startLocation = newStart
                RoutePlannerResultsFragment.endLocation = newEnd

                // The view model gets the swapped ends, and its cached origin and destination
                // results and history are nulled, so results found for the old order are dropped.
                val routePlannerViewModel = fragment.journeyPlanViewModel
                routePlannerViewModel.origin = newStart
                routePlannerViewModel.destination = newEnd
                routePlannerViewModel.originResults = null
                routePlannerViewModel.destinationResults = null
                routePlannerViewModel.history = null

                // A fresh RoutePlannerState replaces the fragment's searchRequest;
                // updateFavouriteButton reads it at the end.
                val searchRequest = RoutePlannerState()
                fragment.searchRequest = searchRequest
                searchRequest.origin = newStart
                searchRequest.destination = newEnd

                // Crash keys change only when both ends are known; otherwise the previous values
                // stay.
                if (newStart != null && newEnd != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("routeFrom", newStart.name)
                    FirebaseCrashlytics.getInstance().setCustomKey("routeFromId", newStart.identifier)
                    FirebaseCrashlytics.getInstance().setCustomKey("routeTo", newEnd.name)
                    FirebaseCrashlytics.getInstance().setCustomKey("routeToId", newEnd.identifier)
                }

                val headerView = firstView as TextView
                headerView.text = ""
                // The companion fields already hold the swapped values: with start A and end B
                // before the tap, the header reads bold B, the route_to string, then bold A.
                headerView.append(AppUtils.boldText(RoutePlannerResultsFragment.startLocation.name))
                headerView.append(" " + fragment.getString(R.string.route_to) + " ")
                headerView.append(AppUtils.boldText(RoutePlannerResultsFragment.endLocation.name))

                fragment.emptyText.visibility = View.GONE
                // Loading shows only when single or multi mode is on and offlineOnly is false. For
                // example, single mode with offlineOnly false leaves the plan button disabled;
                // both modes off, or offlineOnly true, re-enables it here.
                if (AppConfig.singleModeEnabled && (routePlannerViewModel.offlineOnly.value as Boolean) == false
                    || AppConfig.multiModeEnabled && (routePlannerViewModel.offlineOnly.value as Boolean) == false
                ) {
                    fragment.loadingLayout.visibility = View.VISIBLE
                } else {
                    fragment.planButton.isEnabled = true
                    fragment.loadingLayout.visibility = View.GONE
                }

                fragment.resultsAdapter.items.clear()
                fragment.offlineResults.clear()
                fragment.onlineResults.clear()
                fragment.multiModalResults.clear()
                fragment.alternativeResults.clear()

                // Offline routes are rebuilt only when a Bundle is passed, using its "timezone"
                // int. Without one, offlineResults stays empty after the clear above.
                val timeZoneBundle = secondView as Bundle?
                if (timeZoneBundle != null) {
                    val tag = routePlannerViewModel.queryText.value as String?
                    fragment.offlineResults = OfflineRouteFinder.buildOfflineRoutes(
                        fragment.context,
                        fragment.dataManager,
                        routePlannerViewModel.originCount.value as Int,
                        RoutePlannerResultsFragment.startLocation,
                        RoutePlannerResultsFragment.endLocation,
                        timeZoneBundle.getInt("timezone"),
                        tag
                    )
                }

                val bundle = Bundle()
                bundle.putString("result_time", fragment.resultTime)
                Analytics.logEventWithParams(
                    bundle,
                    "JourneyPlan_SwapDirection"
                )

                fragment.refreshOnlineResults()
                fragment.updateEmptyState()

                // The adapter gets offline results directly only when neither online mode is
                // enabled.
                if (!AppConfig.singleModeEnabled && !AppConfig.multiModeEnabled) {
                    fragment.resultsAdapter.setOfflineResults(fragment.offlineResults)
                }

                fragment.resultsAdapter.notifyDataSetChanged()

                FavouriteManager.getInstance()
                FavouriteManager.updateFavouriteButton(
                    fragment.searchRequest, fragment.context, fragment.saveRouteButton,
                )
            }
            else -> {
                // A tap toggles the row only while the icon is enabled; a disabled icon, or a
                // layout left INVISIBLE, makes it do nothing.
                val boardView = owner as DepartureAdapter
                val detailsLayout = firstView as LinearLayout
                val toggleIcon = secondView as ImageView
                val context = boardView.context
                if (detailsLayout.visibility == View.GONE && toggleIcon.isEnabled) {
                    detailsLayout.visibility = View.VISIBLE
                    toggleIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.collapse))
                } else if (detailsLayout.visibility == View.VISIBLE && toggleIcon.isEnabled) {
                    detailsLayout.visibility = View.GONE
                    toggleIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.expand))
                }
            }
        }
    }
}
