/*
 * Gathers many unrelated deferred actions into one Runnable, with [kind] choosing the action and
 * [target] and [payload] carrying its two inputs. run casts both to the types its branch expects,
 * so a mismatched triple throws ClassCastException only when run executes, not when the object is
 * built. The branches cover font delivery, WorkManager stop and constraint handling, keyboard and
 * tooltip display on screens, dialogs, and calls into an ad library's static helpers.
 */
package app.tasks

import android.app.ApplicationExitInfo
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.work.ListenableWorker
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.callback2.LibraryAccess
import app.config.MapConfig
import app.geometry.MapFragment
import app.ui.FeedbackEmailTask
import app.ui.LocationRequestSpec
import app.ui.RoutePlannerResultsFragment
import app.ui.SettingsFragment
import app.ui.StationInfoHoldFragment
import app.ui.UpsellManager
import app.ui.compat.ActivitySearchBinding
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.common.util.concurrent.ListenableFuture
import com.inmobi.ads.InMobiBanner
import com.inmobi.media.A7
import com.inmobi.media.E0_2
import com.inmobi.media.H5
import com.inmobi.media.M5
import com.inmobi.media.N5
import com.inmobi.media.N8
import com.inmobi.media.O0_2
import com.inmobi.media.P1
import com.inmobi.media.Pa
import com.inmobi.media.Q6
import com.inmobi.media.R1_2
import com.inmobi.media.R5
import com.inmobi.media.Sa
import com.inmobi.media.U9
import com.inmobi.media.V9
import com.inmobi.media.Xb
import com.inmobi.media.b8
import com.inmobi.media.e8
import com.inmobi.media.m8
import com.inmobi.media.V2
import com.skydoves.balloon.Balloon
import com.melvovio.subscription.library.BillingHandler
import com.melvovio.subscription.library.SubscriptionManager
import org.json.JSONObject
import uk.co.teldera.isubway.ui.FavouritesActionActivity
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.utils.AppUtils
import uk.co.teldera.isubway.utils.Tooltips.Tooltip
import java.util.LinkedHashMap

/** Runs one of several deferred actions, chosen by [kind], on [target] and [payload]. */
class SwitchRunnable : Runnable {

    /**
     * No range check is made: 0 to 28 pick specific branches, and every other value, negatives
     * included, runs the last branch.
     */
    val kind: Int
    val target: Any?
    val payload: Any?

    constructor(kind: Int, target: Any?, payload: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Hands the loaded typeface to the font callback on whatever thread runs this.
                val listener = target as ResourcesCompat.FontCallback
                listener.onFontRetrieved(payload as Typeface)
            }

            1 -> {
                // The literal 3 is passed through unchanged as stopWork's second argument.
                val store = target as WorkLauncherImpl
                // The store's processor must be a Processor, or this cast fails before any work
                // is stopped.
                val token = payload as StartStopToken
                (store.processor as Processor).stopWork(token, 3)
            }

            2 -> {
                val listeners = target as List<*>
                val tracker = payload as ConstraintTracker<*>
                // Every listener gets the same current state. A non-listener element throws partway
                // through, after the earlier listeners have already been notified.
                for (listener in listeners) {
                    (listener as ConstraintListener<Any?>).onConstraintChanged(LibraryAccess.get(tracker, "currentState"))
                }
            }

            3 -> {
                val textView = target as TextView
                textView.setText(payload as String)
            }

            4 -> {
                // The keyboard is toggled before focus moves. A LocationRequestSpec built from the
                // activity and 0 then becomes the edit text's focus-change listener, replacing any
                // earlier one.
                val activity = target as FavouritesActionActivity
                val imm = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                val editText = payload as EditText
                editText.requestFocus()
                editText.onFocusChangeListener = LocationRequestSpec(activity, 0)
            }

            5 -> {
                val activity = target as HomeActivity
                // Nothing is shown unless billing has finished initialising. The payload picks the
                // plan: "Monthly" or "MONTHLY" pass false as the second argument, and any other
                // string, such as "annual", passes true. A null payload throws on the cast.
                if (SubscriptionManager.getInstance().state == BillingHandler.InitialisationState.STATE_READY) {
                    if ((payload as String).equals("monthly", ignoreCase = true)) {
                        UpsellManager.getInstance().showSubscriptionUpsellFromOnboarding(activity, false, false, "IAM")
                    } else {
                        UpsellManager.getInstance().showSubscriptionUpsellFromOnboarding(activity, true, false, "IAM")
                    }
                }
            }

            6 -> {
                val fragment = target as RoutePlannerResultsFragment
                val balloon = payload as Balloon?
                if (balloon != null && fragment.saveRouteButton.visibility == View.VISIBLE) {
                    val button: ImageButton = fragment.saveRouteButton
                    balloon.showAlignBottom(button, AppUtils.dpToPx(12.0f).toInt(), 0)
                    AppUtils.markTooltipSeen(fragment.context, Tooltip.ROUTE_FAVOURITE)
                }
            }

            7 -> {
                // A null input method manager makes this a no-op; otherwise the binding's search
                // field asks for the keyboard implicitly.
                val imm = target as InputMethodManager?
                imm?.showSoftInput((payload as ActivitySearchBinding).searchField as EditText, InputMethodManager.SHOW_IMPLICIT)
            }

            8 -> {
                val handler = payload as Handler
                val fragment = target as SettingsFragment
                val adInfo: AdvertisingIdClient.Info?
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(fragment.activity)
                    val adId = adInfo?.id
                    handler.post(FeedbackEmailTask(fragment, adId, 0))
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }

            9 -> {
                val fragment = target as StationInfoHoldFragment
                val balloon = payload as Balloon?
                if (balloon != null) {
                    balloon.showAlignBottom(fragment.advisoriesLayout)
                    AppUtils.markTooltipSeen(fragment.context, Tooltip.STATION_INFO_1)
                }
            }

            10 -> {
                (payload as androidx.appcompat.app.AlertDialog).show()
            }

            11 -> {
                val fragment = target as MapFragment
                (payload as androidx.appcompat.app.AlertDialog).show()
                // The flag is set as soon as show returns, not when the dialog is dismissed.
                fragment.locationEnabled = true
            }

            12 -> {
                val fragment = target as MapFragment
                val context = fragment.context
                val config = payload as MapConfig
                // Both branches need a context, an attached fragment, a visible feedback button
                // and no station card shown, so only the config id chooses the tooltip. For id
                // "accessible" the accessible tooltip shows, and for any other id, such as
                // "standard", the beta one shows; the equals check is case-sensitive.
                if (context != null && !fragment.isDetached && fragment.feedbackButton.visibility == View.VISIBLE && !fragment.stationCardShown && !config.id.equals("accessible")) {
                    fragment.showTooltip(fragment.feedbackButton, Tooltip.BETA_FEEDBACK)
                } else if (fragment.context != null && !fragment.isDetached && fragment.feedbackButton.visibility == View.VISIBLE && !fragment.stationCardShown && config.id.equals("accessible")) {
                    fragment.showTooltip(fragment.feedbackButton, Tooltip.ACCESSIBLE_FEEDBACK)
                }
            }

            13 -> {
                val fragment = target as MapFragment
                // A fragment without a context leaves the view's clickable state unchanged.
                if (fragment.context != null) {
                    (payload as TextView).isClickable = true
                }
            }

            14 -> {
                val listener = target as WorkForegroundRunnable
                val resultFuture = payload as SettableFuture<Any?>
                // If the listener's future was cancelled, the result is cancelled. Otherwise the
                // result follows the worker's foreground info future.
                if (!(LibraryAccess.get(listener, "mFuture") as SettableFuture<*>).isCancelled) {
                    // setFuture ties resultFuture to the worker's foreground info future, so that
                    // future's outcome, failure or cancellation included, becomes resultFuture's.
                    resultFuture.setFuture((LibraryAccess.get(listener, "mWorker") as ListenableWorker).getForegroundInfoAsync())
                } else {
                    resultFuture.cancel(true)
                }
            }

            15 -> {
                // This branch and those from 17 on each hand target and payload to a static method
                // named a on a library class. The casts fix which argument types that method
                // receives.
                InMobiBanner.a(target as InMobiBanner, payload as V2.a_2)
            }

            16 -> {
                val worker = target as ConstraintTrackingWorker
                val future = payload as ListenableFuture<*>
                // The unmet flag is read and the future completed under the worker's lock, so both
                // happen as one step with respect to other holders of it.
                val workerFuture = LibraryAccess.get(worker, "future") as SettableFuture<ListenableWorker.Result>
                synchronized(LibraryAccess.get(worker, "lock")) {
                    // The flag is compared with true, so a null value counts as met and lets the
                    // given future through.
                    if (LibraryAccess.get(worker, "areConstraintsUnmet") == true) {
                        workerFuture.set(ListenableWorker.Result.retry())
                    } else {
                        workerFuture.setFuture(future as ListenableFuture<ListenableWorker.Result>)
                    }
                }
            }

            17 -> {
                A7.a(target, payload as A7)
            }

            18 -> {
                E0_2.a(target as Context, payload as E0_2)
            }

            19 -> {
                E0_2.a(target as E0_2, payload as JSONObject)
            }

            20 -> {
                E0_2.a(target as E0_2, payload as Xb)
            }

            21 -> {
                H5.a(target as H5, payload as m8)
            }

            22 -> {
                M5.a(target as M5, payload as R1_2)
            }

            23 -> {
                N8.a(target as b8, payload as e8)
            }

            24 -> {
                O0_2.a(target as O0_2, payload as ApplicationExitInfo)
            }

            25 -> {
                Pa.a(target as Pa, payload as Sa)
            }

            26 -> {
                Q6.a(target as P1, payload as Q6)
            }

            27 -> {
                R5.a(target as LinkedHashMap<*, *>, payload as N5)
            }

            28 -> {
                com.inmobi.media.V0_2.a(target as Context, payload as com.inmobi.media.V0_2)
            }

            else -> {
                // Reached for any kind outside 0 to 28, so an unexpected kind lands here and
                // throws on these casts unless its objects happen to match.
                V9.a(target as V2.l_2, payload as U9)
            }
        }
    }
}
