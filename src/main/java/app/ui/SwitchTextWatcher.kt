/*
 * Passes typing in the search and route planner inputs to view models and views, with kind
 * choosing the behaviour. For the route planner, each change posts the text to the search view
 * model. A deletion clears the focused field's location. An insertion applies the location held in
 * originLoading to the end chosen by the fragment's requestCode and logs Home or Work choices.
 */
package app.ui

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.analytics.Analytics
import fragments.DelayedTask as DelayedRunnable
import app.util.BundleFactory
import com.google.android.material.button.MaterialButton
import uk.co.teldera.isubway.model.FavouriteManager
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.ui.RoutePlannerFragment
import uk.co.teldera.isubway.ui.SearchActivity
import uk.co.teldera.isubway.utils.AppUtils

/**
 * Shared TextWatcher. kind decides the target type: 0 a MaterialButton (may be null), 1
 * SearchListFragment, 2 RoutePlannerFragment, any other value SearchActivity. Kinds 0 and 1 act
 * only after the change; kind 2 only logs there.
 */
class SwitchTextWatcher(val target: Any?, val kind: Int) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (kind) {
            0, 1 -> {
            }
            2 -> {
                AppUtils.logDebug("d", "onTextChanged [" + s + "] [" + start + "][" + before + "] [" + count + "]")
                val fragment = target as RoutePlannerFragment
                fragment.searchViewModel.selectedIndex.postValue(s.toString())
                // count is the number of characters just inserted, so 0 means a pure deletion.
                // Removing even one character clears the focused field's location and hides its
                // clear button; with neither input focused, nothing more happens.
                when (count) {
                    0 -> {
                        when {
                            fragment.startLocationInput.hasFocus() -> {
                                fragment.startLocation = null
                                fragment.routePlannerViewModel.origin = fragment.startLocation
                                // This post follows the raw text posted above, and postValue
                                // delivers only the latest pending value, so observers receive ""
                                // instead of the text.
                                fragment.searchViewModel.selectedIndex.postValue("")
                                fragment.startClearButton.visibility = View.GONE
                            }
                            fragment.endLocationInput.hasFocus() -> {
                                fragment.endLocation = null
                                fragment.routePlannerViewModel.destination = fragment.endLocation
                                fragment.searchViewModel.selectedIndex.postValue("")
                                fragment.endClearButton.visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                        when {
                            fragment.startLocationInput.hasFocus() -> {
                                fragment.startClearButton.visibility = View.VISIBLE
                            }
                            fragment.endLocationInput.hasFocus() -> {
                                fragment.endClearButton.visibility = View.VISIBLE
                            }
                        }
                        (fragment.searchViewModel.originLoading.value as SearchableLocation?).also { selectedLocation ->
                            selectedLocation?.apply {
                                // For the current position, location is read as "lat,lng". Outside
                                // the area accepted by isInBerlin, a DelayedTask for the fragment
                                // is posted after 500 ms on the calling thread's looper, and the
                                // method returns without assigning anything.
                                if (locationTag != null && locationTag == "CurrentLocation") {
                                    this.location!!.split(",").also { latLngArray ->
                                        // Retry later when the current position is outside the supported area
                                        if (!AppUtils.isInBerlin(
                                                latLngArray[0].toDouble(),
                                                latLngArray[1].toDouble()
                                            )
                                        ) {
                                            Handler().postDelayed(DelayedRunnable(fragment, 0), 500L)
                                            return
                                        }
                                    }
                                }
                                // Any other requestCode assigns neither end, but the analytics
                                // below still run.
                                when (fragment.requestCode) {
                                    23346 -> {
                                        fragment.routePlannerViewModel.origin = selectedLocation
                                        fragment.setStartLocation(selectedLocation)
                                    }
                                    363 -> {
                                        fragment.routePlannerViewModel.destination = selectedLocation
                                        fragment.setEndLocation(selectedLocation)
                                    }
                                }
                                // Only HOME_KEY and WORK_KEY tags add a place to the bundle and
                                // log the two events; any other tag logs nothing.
                                BundleFactory.createBundle("source", "route").also { bundle ->
                                    if (locationTag != null) {
                                        when (locationTag) {
                                            FavouriteManager.HOME_KEY -> {
                                                bundle.putString("place", FavouriteManager.HOME_KEY)
                                                Analytics.logEventWithDetails(bundle, "Favourite_place_selected")
                                                Analytics.logStopEvent("Favourites_HomeStop_Chosen")
                                            }
                                            FavouriteManager.WORK_KEY -> {
                                                bundle.putString("place", FavouriteManager.WORK_KEY)
                                                Analytics.logEventWithDetails(bundle, "Favourite_place_selected")
                                                Analytics.logStopEvent("Favourites_WorkStop_Chosen")
                                            }
                                        }
                                    }
                                }
                                return
                            }
                        }
                    }
                }
            }
            else -> {
                // Any kind other than 0, 1 or 2 posts the text of every change to the activity's
                // view model.
                val activity = target as SearchActivity
                activity.viewModel.selectedIndex.postValue(s.toString())
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when (kind) {
            2 -> {
                AppUtils.logDebug(
                    "d",
                    "beforeTextChanged [$s] [$start][$count] [$after]"
                )
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
        when (kind) {
            0 -> {
                // A null button is skipped; otherwise it is enabled exactly when the text is
                // non-empty, so "" disables it and "a" enables it.
                val view = target as MaterialButton?
                view?.isEnabled = s.length > 0
            }
            1 -> {
                val refreshLayout = target as SearchListFragment
                // Rebuilds the fragment's views after every change, whatever the text.
                refreshLayout.refreshViews()
            }
            2 -> {
                AppUtils.logDebug(
                    "d",
                    "afterTextChanged [$s]"
                )
            }
        }
    }
}
