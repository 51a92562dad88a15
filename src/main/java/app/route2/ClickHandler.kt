/*
 * Routes a view click to one of many actions chosen by the integer kind, so one listener class
 * serves screens, adapters, ad views, dialogs and a tooltip. The target passed in is cast to the
 * type each kind expects. A target that does not match its kind throws ClassCastException only
 * when the click happens. Any kind outside 0 to 21 falls into the DepartureAdapter branch.
 */
package app.route2

import app.callback2.LibraryAccess
import app.departures.ui.DepartureAdapter
import app.listeners.ActionHandler
import app.press.LineStatusView
import app.ui.ArrivalBoardSelectionFragment
import app.ui.MapLinesFragment
import app.ui.NotificationFragment
import app.ui.PromoFragment
import app.ui.StationTabsFragment

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.material.datepicker.MaterialDatePicker
import com.inmobi.media.O6
import com.inmobi.media.k2_2
import com.inmobi.media.o8
import com.melvovio.subscription.library.SubscriptionDialogFragment
import com.melvovio.subscription.library.SubscriptionFragmentThree
import com.melvovio.subscription.library.SubscriptionHelper
import com.melvovio.subscription.library.SubscriptionTermsActivity
import com.melvovio.subscription.library.BaseSubscriptionFragment
import com.melvovio.subscription.library.UpsellScreenFragment
import com.skydoves.balloon.Balloon

import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.ui.DepartureBoardsFragment
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.ui.SearchActivity

/**
 * target is held as Any; each branch below fixes the concrete type it must have.
 */
class ClickHandler(val target: Any, val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // A null routeController makes the click a no-op; otherwise the host activity must
                // be a HomeActivity or the cast throws.
                val callback = (target as RouteSegmentAdapter).routeController
                callback?.let {
                    (it.host.activity as HomeActivity).showSubscriptionUpsell("CarriageExit")
                }
            }

            1 -> (target as ActionHandler).handleAction()
            2 -> (target as ArrivalBoardSelectionFragment).navigateToMap()
            3 -> (target as DepartureBoardsFragment).navigateToMap()
            4 -> (target as StationTabsFragment).navigateToMap()
            5 -> (target as MapLinesFragment).navigateToMap()
            6 -> (target as NotificationFragment).navigateToMap()
            7 -> (target as PromoFragment).navigateToMap()
            8 -> {
                // Scrolls to the bottom. The x delta cancels any horizontal offset, and the y
                // delta is the child height minus the current scroll. Example: child height 2000
                // and scrollY 500 give a 1500 px downward scroll.
                val nestedScrollView = target as NestedScrollView
                nestedScrollView.smoothScrollBy(
                    0 - nestedScrollView.scrollX,
                    nestedScrollView.getChildAt(0).height - nestedScrollView.scrollY
                )
            }
            9 -> {
                val DEFAULT_VALUE = SearchActivity.DEFAULT_VALUE
                (target as SearchActivity).finish()
            }

            10 -> {
                val lineStatusView = target as LineStatusView
                val detailsText: TextView = lineStatusView.detailsText
                val showAllButton: TextView = lineStatusView.showAllButton

                // Exactly 3 lines counts as collapsed and expands to unlimited. Any other maxLines
                // counts as expanded, so the next click collapses to 3 and swaps the button label.
                if (3 == detailsText.maxLines) {
                    showAllButton.text = lineStatusView.context.getString(R.string.press_lines_show_less)
                    detailsText.maxLines = Int.MAX_VALUE
                } else {
                    showAllButton.text = lineStatusView.context.getString(R.string.press_lines_show_more)
                    detailsText.maxLines = 3
                }
            }

            // Kinds 11 to 14 pass the target and the clicked view to a static method on the
            // matching library class.
            11 -> O6.a(target as O6, v)
            12 -> k2_2.a(target as k2_2, v)
            13 -> o8.a(target as o8, v)
            14 -> MaxNativeAdView.b(target as MaxNativeAd, v)
            15 -> LibraryAccess.call(target as MaterialDatePicker<*>, "lambda\$initHeaderToggle\$0", v)
            16 -> {
                val t = target as SubscriptionDialogFragment
                // Kinds 16 and 17 run the same steps. The analytic event depends on whether the
                // fragment came from onboarding, and it is sent before the terms activity is
                // launched.
                if (t.fromOnboarding) {
                    SubscriptionHelper.sendAnalyticEvent("Welcome_Privacy_Subscribe_Terms")
                } else {
                    SubscriptionHelper.sendAnalyticEvent("Sub_PurchaseScreen_Terms")
                }
                t.startActivity(Intent(t.activity, SubscriptionTermsActivity::class.java))
            }

            17 -> {
                val w = target as BaseSubscriptionFragment
                if (w.fromOnboarding) {
                    SubscriptionHelper.sendAnalyticEvent("Welcome_Privacy_Subscribe_Terms")
                } else {
                    SubscriptionHelper.sendAnalyticEvent("Sub_PurchaseScreen_Terms")
                }
                w.startActivity(Intent(w.activity, SubscriptionTermsActivity::class.java))
            }

            18 -> (target as SubscriptionFragmentThree).dismissScreen()
            19 -> {
                val defaultValue = SubscriptionTermsActivity.DEFAULT_INDEX
                (target as SubscriptionTermsActivity).finish()
            }

            20 -> (target as UpsellScreenFragment).closeScreen()
            21 -> {
                val balloon: Balloon = target as Balloon
                // Dismisses only while shown, so clicks after it has closed do nothing.
                if (balloon.isShowing) {
                    balloon.dismiss()
                }
            }
            else -> {
                // Default branch. The target must be a DepartureAdapter, and the upsell is shown
                // only while the adapter is not expanded; its parent fragment's activity must be a
                // HomeActivity.
                val adapter: DepartureAdapter = target as DepartureAdapter
                if (!adapter.expanded) {
                    (adapter.parentFragment.activity as HomeActivity).showSubscriptionUpsell("FirstLast")
                }
            }
        }
    }

}
