/*
 * Runs one small UI or library task on a single target object, with an integer code choosing which
 * task; the caller has to pass a target of the type that code expects, because each branch casts
 * it straight away. App branches touch screens and fragments: a text view, a purchase listener,
 * the home screen, a map tooltip, route results scrolling, a planned-alert dialog, map padding,
 * route fitting and a retry label. The remaining codes pass the target to a static method of an
 * InMobi class, cancel a coroutine Job or run WorkManager's constraint tracking. A private
 * extension property at the end maps the alert activity's extras to the name used by branch 5.
 */
package app.ui

import android.content.Context
import android.net.Network
import android.util.Log
import android.webkit.WebView
import android.widget.TextView
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.adapter.TaggedAdapter
import app.bridge.MultiRoleDispatcher
import app.callback2.LibraryAccess
import app.config.AppConfig
import app.listeners.BillingPurchaseListener
import app.geometry.RouteMapFragment
import app.tasks.SwitchRunnable
import app.press.LineStatusView
import app.press.RetryTimerTask
import com.inmobi.ads.InMobiAudio
import com.inmobi.media.Ca
import com.inmobi.media.I6
import com.inmobi.media.Ic
import com.inmobi.media.J2_2
import com.inmobi.media.K1_2
import com.inmobi.media.K9
import com.inmobi.media.S2_2
import com.inmobi.media.a2_2
import com.inmobi.media.cd
import com.inmobi.media.d4
import com.inmobi.media.dd
import com.inmobi.media.j1_2
import com.melvovio.subscription.library.SubscriptionManager
import org.json.JSONObject
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.ui.ServiceStatusPlannedWebviewActivity
import uk.co.teldera.isubway.utils.AppUtils
import uk.co.teldera.isubway.utils.Tooltips

/**
 * Runs one of several small tasks on [target], chosen by [taskId].
 */
class DispatchRunnable(val target: Any?, val taskId: Int) : Runnable {

    override fun run() {
     // Every branch casts target without a check, so a target of the wrong type throws
     // ClassCastException.
     when (taskId) {
            0 -> (target as TextView).setText("Error fetching data")
            1 -> {
                val listm = target as BillingPurchaseListener
                // Ads are removed only when the subscription manager reports at least one
                // purchase; otherwise nothing changes.
                if (SubscriptionManager.getInstance().hasAnyPurchase()) {
                    val activity = listm.target as HomeActivity
                    TaggedAdapter.removeAdsPurchased()
                    activity.removeAds()
                }
            }
            2 -> {
                val act = (target as MultiRoleDispatcher).target as HomeActivity
                // The rating prompt is offered first; the consent check then runs, and its result
                // is kept on the activity as whether the consent flow started.
                AppUtils.maybeShowRatingPrompt(act, act.applicationContext, "HomeActivity");
                AppUtils.logDebug("HomeActivity", "OnBoardingInterface onNotShowOnBoarding check consent")
                act.consentFlowStarted = act.checkConsentAndAds()
            }
            3 -> {
                val fragment = (target as MapLinesFragment)

                // The anchor is the adapter's item view at the position AppConfig gives for
                // "beta"; when that position has no view, no tooltip is built.
                val v = fragment.adapter.itemViews[AppConfig.getInstance().indexOf("beta")]
                if (v != null) {
                    try {
                        fragment.tooltip = AppUtils.createTooltipBalloon(
                            fragment.context,
                            fragment.viewLifecycleOwner,
                            fragment.getString(R.string.tooltip_beta_tfl_map),
                            48500L
                        )

                        // The balloon is shown below the anchor and marked as seen only when
                        // creation returned one, so a null tooltip is never recorded as seen.
                        fragment.tooltip?.let {
                            it.showAlignBottom(v);
                            AppUtils.markTooltipSeen(fragment.context, Tooltips.Tooltip.BETA_MAP_SWITCH);
                        }
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }

                }


            }
            4 -> {

                (target as RoutePlannerResultsFragment).let {
                    val resultsRecyclerView = it.resultsList
                    // The scroll needs the fragment attached, its list and its adapter; if any is
                    // missing, run returns without scrolling or enabling the plan button.
                    if (!it.isAdded || resultsRecyclerView == null
                        || it.resultsAdapter == null) {
                        return
                    }

                    val childView = resultsRecyclerView.getChildAt(0) ?: return
                    val first_item_height = childView.height
                    val inline_padding =
                        (it.resources.getDimension(R.dimen.route_list_padding)).toInt()

                    // The scroll skips past the offline results using the first child's height.
                    // For example, 3 offline results with 120 px rows and 16 px padding give a
                    // scroll of 3 × 120 + 16 = 376 px.
                    val delta = (it.offlineResults.size * first_item_height) + inline_padding
                    resultsRecyclerView.smoothScrollBy(0, delta)
                    it.planButton.isEnabled = true

                    // The first child's height is saved under "ChildHeight" in the
                    // "RouteSummaryChildHeight" preferences, so other code can read the row height
                    // later.
                    val child_height = resultsRecyclerView.getChildAt(0).height
                    it.context?.getSharedPreferences(
                        "RouteSummaryChildHeight",
                        Context.MODE_PRIVATE
                    )
                        ?.edit()?.putInt("ChildHeight", child_height)?.apply()
                }

            }
            5 -> {
                val from_alert_activity =
                    target as ServiceStatusPlannedWebviewActivity

                // The dialog needs both "mxd_title" and "mxd_body"; if either is missing, nothing
                // is shown and the extras are kept.
                if (from_alert_activity.alertExtras != null && (from_alert_activity.alertExtras!!
                        .getString("mxd_title") != null
                            && from_alert_activity.alertExtras!!
                        .getString("mxd_body") != null)
                ) {
                    AppUtils.buildAlertDialog(
                        from_alert_activity,
                        from_alert_activity.alertExtras!!
                            .getString("mxd_title"),
                        from_alert_activity.alertExtras!!
                            .getString("mxd_body")
                    )
                        .create().show()
                    // The extras are cleared after showing, so the same alert is not shown again
                    // on a later run.
                    from_alert_activity.alertExtras = null
                }
            }
            // The map's bottom padding is set to the sheet height, truncated to Int; the other
            // three sides are zero.
            6 -> (target as StreetMapFragment).googleMap!!.setPadding(
                0,
                0,
                0,
                StreetMapFragment.sheetHeight.toInt()
            )
            7 -> (target as RouteMapFragment).let {
                it.bindTo(it.fitRoute())
            }

            8 -> InMobiAudio.a(target as InMobiAudio)
            9 -> {
                ((target as RetryTimerTask).target as LineStatusView).let {
                    // Without a context the view cannot load strings, so the refresh timer is
                    // purged instead of updating the label.
                    if (it.context == null) {
                        try {
                            it.refreshTimer.purge()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        val sheetState = it.viewModel.lastUpdated.value as Long
                        // Whole minutes since the last update, found by integer division: 150 000
                        // ms gives 2, and anything under 60 000 ms gives 0.
                        val delta: Long = (System.currentTimeMillis() - sheetState) / 60000

                        val target = it.retryButton
                        // A delta of one minute or more shows the "last attempt N minutes" text; 0
                        // shows the plain retry text.
                        if (delta > 0) {
                            target.text =
                                it.context!!.getString(R.string.error_last_attempt_minutes, delta)
                        } else {
                            target.text = it.context!!.getString(R.string.error_attempt_retry)
                        }
                    }
                }

            }
            // WorkManager's own delegating worker: checks the delegate and its constraints, then
            // starts the delegate or completes the worker's future.
            10 -> (target as ConstraintTrackingWorker).let {
                LibraryAccess.call(it, "setupAndRunConstraintTrackingWork")
            }

            // The job is cancelled with no cause given.
            11 -> (target as kotlinx.coroutines.Job).cancel(null)
            // Codes 12 to 28 pass the target, cast to the type each call takes, to the matching
            // static method.
            12 -> Ca.a(target as Ca)
            13 -> I6.a(target as I6)
            14 -> Ic.a(target as Ic)
            15 -> J2_2.a(target as J2_2)
            16 -> K1_2.a(target as K1_2)
            17 -> K9.b(target as JSONObject)
            18 -> com.inmobi.media.N_2.a(target as com.inmobi.media.N_2)
            19 -> com.inmobi.media.O0_2.a(target as com.inmobi.media.O0_2)
            20 -> com.inmobi.media.P_2.b(target as com.inmobi.media.d_2)
            21 -> com.inmobi.media.P_2.a(target as com.inmobi.media.c_2)
            22 -> S2_2.b(target as Network)
            23 -> a2_2.a(target as WebView)
            24 -> com.inmobi.media.b_2.b(target as com.inmobi.media.b_2)
            25 -> cd.a(target as dd)
            26 -> d4.a(target as d4)
            27 -> com.inmobi.media.f1_2.b(target as String)
            28 -> com.inmobi.media.f1_2.b(target as com.inmobi.media.k_2)
            else -> j1_2.a(target as j1_2)

        }
    }
}

/** The alert's extras, which the activity keeps as extras. */
private var ServiceStatusPlannedWebviewActivity.alertExtras: android.os.Bundle?
    get() = extras
    set(value) {
        // Writing the property writes straight through to the activity's extras, so setting it to
        // null clears them there.
        extras = value
    }
