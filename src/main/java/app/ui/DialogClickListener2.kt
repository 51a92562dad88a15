/*
 * Routes a dialog button click to an action chosen by mOption, and each option treats mHost as a
 * different type: debug fragment, route planner, settings fragment, station info fragment, native
 * ad presenter or activity. The click's which value matters only to the route planner option, the
 * presenter option and the fallback, where only the positive button does anything.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.config.PercentageRolloutManager as RolloutManager
import com.vungle.ads.internal.presenter.NativeAdPresenter
import uk.co.teldera.isubway.ui.RoutePlannerFragment
import uk.co.teldera.isubway.utils.AppUtils
import uk.co.teldera.isubway.utils.Tooltips

/**
 * A host whose type does not match the option throws ClassCastException at the cast in that
 * branch.
 */
class DialogClickListener2(// object the selected option acts on
        val mHost: Any, // selects option to trigger on mHost
        val mOption: Int) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        val host = mHost
        when (mOption) {
            0 -> {
                val actualFragment = host as DebugInfoFragment
                Toast.makeText(actualFragment.context, "current location override cleared", Toast.LENGTH_SHORT).show()
                AppUtils.cachedCoordinates = doubleArrayOf(0.0)
                di.cancel()
            }
            1 -> {
                val rpf = host as RoutePlannerFragment
                val marr: Array<RolloutManager> = rpf.dataManager.rolloutManagers
                // A which beyond the last index selects the first manager; with three managers,
                // which = 5 picks index 0.
                val mgr: RolloutManager = marr[if (which > marr.size - 1) 0 else which]
                mgr.getLabel(rpf.context)
                // The chosen service period's value becomes the planner's route search mask.
                rpf.routeTimezone = mgr.percentage
            }

            2 -> {
                val settingsFragment = host as SettingsFragment
                // When the settings fragment is detached, the method returns before any tooltip
                // flag is written.
                if (settingsFragment.context == null) return

                // set the flag of every tooltip to false
                val context = settingsFragment.context!!
                // Every Tooltip key in "helpful_tooltips" is set to false, with one apply per key.
                val values = Tooltips.Tooltip.values()
                for (tip in values) {
                    val k = tip.key
                    val prefs = context.getSharedPreferences("helpful_tooltips", Context.MODE_PRIVATE)
                    if (prefs != null) {
                        val editor = prefs.edit()
                        editor.putBoolean(k, false)
                        editor.apply()
                    }
                }
            }

            3 -> {
                val stationInfoFragment2 = host as StationInfoFragment2
                di.dismiss()
                // Drops the fragment's reference to the dialog that was just dismissed.
                stationInfoFragment2.dialog = null
            }

            4 -> NativeAdPresenter.a(host as NativeAdPresenter, di, which)

            else -> {
                // Every mOption outside 0 to 4 lands here, and mHost must then be a
                // FragmentActivity.
                when (which) {

                    // YES
                    DialogInterface.BUTTON_POSITIVE -> AppUtils.launchExternalAppIntent(host as FragmentActivity, "com.teldera.railplanner", null, null)
                }
            }
        }
    }
}
