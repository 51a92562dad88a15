/*
 * Runs one debug action per debug-menu row, picked by the integer actionId given at construction.
 * Each action reaches through the hosting DebugInfoFragment for its context, activity, view model
 * or consent manager, and mostly calls app-wide singletons for subscriptions, upsells, ads,
 * consent, remote config and push. Several cases flip a flag kept in SharedPreferences and then
 * call fragment.buildContent(). Cases that use activity!! or context!! throw a
 * NullPointerException if the fragment is detached when the row is clicked.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import analytics.FirebaseAnalyticsHelper
import app.adapter.TaggedAdapter
import app.ads.consent.AdConsentHelper
import app.pellavan.CarriageExitManager
import app.bridge.TaggedHolder
import app.ui.ShareTokenCallback as FlowEmitter
import app.config.OnboardingConsent
import app.consent.AdLog
import app.consent.BlendedInterstitialManager
import app.consent.ConsentManager
import app.consent.InterstitialManager2
import app.push.NotificationRouter
import app.push.PushManager
import app.push.RegistrationChain
import app.remoteconfig.RemoteConfig
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.UserMessagingPlatform
import com.melvovio.advertising.adlogs.AdLogger
import com.melvovio.advertising.adlogs.LogViewerActivity
import com.melvovio.subscription.library.Logger
import com.melvovio.subscription.library.SubscriptionDialogFragment
import com.melvovio.subscription.library.SubscriptionHelper
import com.melvovio.subscription.library.SubscriptionManager
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.utils.AppUtils

/**
 * Handles all debug menu item clicks.
 */
class DebugMenuClickListener(val fragment: DebugInfoFragment, val actionId: Int) : View.OnClickListener {
    /**
     * Cases 0 to 28 each have their own action; any other actionId falls through to the final
     * branch, which requests a push token.
     */
    override fun onClick(v: View) {
        // Local alias for AdLogger, used by cases 21 and 22 through its instance property.
        val BlendedAds = AdLogger
        when (actionId) {

            // Navigation
            0 -> fragment.navigateToMap()

            // Push Notifications
            1 -> fragment.sendTestNotification("unlock")
            // Cases 1 to 4 differ only in the path string passed to sendTestNotification.
            2 -> fragment.sendTestNotification("unlock/yearlytrial")
            3 -> fragment.sendTestNotification("unlock/offer/monthly")
            4 -> fragment.sendTestNotification("unlock/offer/yearly")


            // LibSub
            5 -> {
                // toggle subscription library logging
                val activity = fragment.activity as HomeActivity
                val prefs = activity.getSharedPreferences("sub_log_prefs", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                // The stored default is true, so the first press with nothing saved turns logging
                // off. Logger.releaseMode is set too, so the live flag matches the saved one.
                val enabled = !prefs.getBoolean("sub_logs_enabled", true)
                editor.putBoolean("sub_logs_enabled", enabled)
                Logger.releaseMode = !enabled
                // apply() writes to disk in the background, but Logger.releaseMode has already
                // changed in memory, so logging switches at once.
                editor.apply()
            }
            // Opens the subscription dialog with both inset heights set to zero. Before showing
            // it, this sets restoreInProgress, resets currentSkuName to an empty string and clears
            // pendingArgs.
            6 -> {
                UpsellManager.getInstance()
                val activity = fragment.activity
                Logger.debug("Q", "showSubscriptionUpsellFromUserInteraction show upsell screen")
                val bundle = Bundle()
                bundle.putInt("statusBarHeight", 0)
                bundle.putInt("navigationBarHeight", 0)
                SubscriptionHelper.restoreInProgress = true
                SubscriptionManager.getInstance()
                SubscriptionManager.currentSkuName = ""
                SubscriptionManager.getInstance()
                SubscriptionManager.pendingArgs = null
                SubscriptionDialogFragment.newInstance(bundle).show(activity!!.supportFragmentManager, "t")
            }
            7 -> {
                SubscriptionManager.getInstance()
                SubscriptionManager.openManageSubscriptions(fragment.activity)
            }
            // Same dialog as case 6, but it takes the real inset heights from the view model; the
            // !! reads throw if either LiveData has no value yet.
            8 -> {
                UpsellManager.getInstance()
                val activity = fragment.activity
                val statusBarHeight = fragment.viewModel.statusBarHeight.value!!
                val navigationBarHeight = fragment.viewModel.navigationBarHeight.value!!
                Logger.debug("Q", "showSubscriptionUpsellFromRemoteTrigger from remote trigger")
                // The view count is saved before the lifecycle check below, so it is recorded even
                // when the dialog ends up not shown.
                UpsellManager.saveSubscriptionViewsCount(activity)
                val bundle = Bundle()
                bundle.putBoolean("fromOnboarding", false)
                bundle.putBoolean("fromRemoteUpsell", true)
                bundle.putInt("statusBarHeight", statusBarHeight)
                bundle.putInt("navigationBarHeight", navigationBarHeight)
                SubscriptionHelper.restoreInProgress = true
                val dialog = SubscriptionDialogFragment.newInstance(bundle)
                // only show the upsell while the activity is resumed
                if (activity!!.lifecycle.currentState >= Lifecycle.State.RESUMED) {
                    dialog.show(activity.supportFragmentManager, "t")
                }
            }
            9 -> {
                SubscriptionManager.getInstance()
                // A FlowEmitter wrapping the fragment is passed as the callback for the
                // eligibility check.
                SubscriptionManager.checkFreeTrialEligibility(FlowEmitter(fragment))
            }
            // Cases 10, 11 and 13 call the same onboarding upsell and differ only in the two
            // boolean flags: (false, true), (false, false) and (true, false).
            10 -> {
                UpsellManager.getInstance().showSubscriptionUpsellFromOnboarding(fragment.activity as HomeActivity?, false, true, "")
            }
            11 -> {
                UpsellManager.getInstance().showSubscriptionUpsellFromOnboarding(fragment.activity as HomeActivity?, false, false, "")
            }
            // Cases 12 and 20 form a pair: each sets the feature_test user property, to "true" or
            // "false", and then refreshes remote config.
            12 -> {
                FirebaseAnalyticsHelper.getInstance().setUserProperty("feature_test", "true")
                RemoteConfig.getInstance().refresh()
            }
            13 -> {
                UpsellManager.getInstance().showSubscriptionUpsellFromOnboarding(fragment.activity as HomeActivity?, true, false, "")
            }
            14 -> {
                // toggle blended ads debug mode
                val context = fragment.requireContext()
                if (context != null) {
                    val prefs = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE)
                    val debugEnabled = !prefs.getBoolean("blended_ads_debug", false)
                    val editor = prefs.edit()
                    editor.putBoolean("blended_ads_debug", debugEnabled)
                    // commit() writes synchronously, so the preference is already stored when
                    // isBlendedAdsDebug is checked just below.
                    editor.commit()
                }
                // The toast and the interstitial activity follow the value TaggedAdapter reports, not
                // the local debugEnabled. Off clears the activity to null.
                if (!TaggedAdapter.isBlendedAdsDebug(fragment.requireContext())) {
                    Toast.makeText(fragment.requireContext(), "Blended debug - is off", Toast.LENGTH_SHORT).show()
                    TaggedAdapter.getInstance()
                    BlendedInterstitialManager.getInstance().activity = null
                } else {
                    Toast.makeText(fragment.requireContext(), "Blended debug - is on", Toast.LENGTH_SHORT).show()
                    TaggedAdapter.getInstance()
                    BlendedInterstitialManager.getInstance().activity = fragment.activity as HomeActivity?
                }
                fragment.buildContent()
            }
            15 ->

                // show Mediation Debugger
                AppLovinSdk.getInstance(fragment.context).showMediationDebugger()

            // Starts onboarding consent with the fragment's context and true as the second
            // argument.
            16 -> {
                OnboardingConsent.getInstance()
                OnboardingConsent.startOnboarding(fragment.context, true)
            }
            17 -> InterstitialManager2.getInstance().showCampaignNow(fragment.activity, null, "debug")
            // Creates and registers a primary CarriageExitManager if none exists yet. It then
            // writes isEnabled=false to the manager's SharedPreferences and sets the in-memory
            // enabled flag, keeping the stored and live values in step. The cast of host throws if
            // initSharedPreferences did not leave a SharedPreferences there.
            18 -> {
                var manager = CarriageExitManager.primary
                if (manager == null) {
                    manager = CarriageExitManager()
                    CarriageExitManager.primary = manager
                }
                manager.initSharedPreferences(fragment.context!!)
                val prefs = manager.host as SharedPreferences
                prefs.edit().putBoolean("isEnabled", false).apply()
                manager.enabled = false
                Toast.makeText(fragment.requireContext(), "Interstitial Notifications disabled", Toast.LENGTH_SHORT).show()
                fragment.buildContent();
            }
            // Mirror of case 18 that stores and sets true. It then fetches primary again, which is
            // the manager just registered, and shows the toast only if isEnabled() confirms the
            // change.
            19 -> {
                var manager = CarriageExitManager.primary
                if (manager == null) {
                    manager = CarriageExitManager()
                    CarriageExitManager.primary = manager
                }
                manager.initSharedPreferences(fragment.context!!)
                val prefs = manager.host as SharedPreferences
                prefs.edit().putBoolean("isEnabled", true).apply()
                manager.enabled = true
                var current = CarriageExitManager.primary
                if (current == null) {
                    current = CarriageExitManager()
                    CarriageExitManager.primary = current
                }
                current.initSharedPreferences(fragment.context!!)
                if (current.isEnabled()) {
                    Toast.makeText(fragment.requireContext(), "Interstitial Notifications enabled", Toast.LENGTH_SHORT).show()
                }
                fragment.buildContent();
            }
            20 -> {
                FirebaseAnalyticsHelper.getInstance().setUserProperty("feature_test", "false")
                RemoteConfig.getInstance().refresh()
            }
            // Cases 21 and 22 turn ad logging off and on through AdLogger.instance, then rebuild
            // the fragment content.
            21 -> {
                BlendedAds.instance.setLoggingEnabled(fragment.context, false)
                fragment.buildContent()
            }
            22 -> {
                BlendedAds.instance.setLoggingEnabled(fragment.context, true)
                fragment.buildContent()
            }

            23 -> {
                val intent = Intent(fragment.activity, LogViewerActivity::class.java)
                fragment.startActivity(intent)
            }

            // Resets the UMP consent state and wipes every key in the "GDPR" preferences file, not
            // just selected entries.
            24 -> {

                val activity = fragment.requireActivity()
                AdLog.log("n", "reset consent state")
                val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
                // Reset ConsentInformation state.
                consentInformation.reset()
                val sharedPref = activity.getSharedPreferences("GDPR", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.clear()
                editor.apply()
            }

            // Asks the fragment's consent manager for fresh consent info, with a TaggedHolder
            // tagged 4 as the callback.
            25 -> {

                val activity = fragment.requireActivity()
                val callback = TaggedHolder(fragment, 4)
                fragment.consentManager.requestConsentInfo(activity, callback)
            }
            // Each TCF entry becomes one "key = value" line, for example a key K holding 1 gives
            // "K = 1". A null value prints as "null", and an empty map sends an empty body.
            26 -> {
                // Gather all stored TCF keys and their values
                val context = fragment.requireContext()
                val iabTcfData = ConsentManager.getIabTcfData(context)
                val sb = StringBuilder()
                for (tcfKey in iabTcfData.keys) {
                    sb.append(tcfKey.toString())
                    sb.append(" = ")
                    sb.append(iabTcfData[tcfKey].toString())
                    sb.append("\n")
                }
                AppUtils.sendFeedbackEmail(context, "", "TCF Keys", sb.toString())
            }

            27 -> {
                TaggedAdapter.getInstance()
                // Opens the Google Mobile Ads inspector with AdConsentHelper(1) as the listener
                // for when the inspector closes.
                MobileAds.openAdInspector(fragment.context!!, AdConsentHelper(1))
            }

            28 -> {
                // toggle notification test mode
                val mgr = CarriageExitManager.getInstance()
                val activity = fragment.activity
                AppUtils.logDebug("f", "toggleTestMode")
                val pm = NotificationRouter.getInstance().messaging
                val prefs = activity!!.getSharedPreferences("firebasecounters",
                        Context.MODE_PRIVATE)
                val edit = prefs.edit()
                var testEnabled = true
                // A missing value counts as "f". Any case of "f" flips to "t" with testEnabled
                // true; any other stored string, such as "t" or "x", flips to "f" with testEnabled
                // false.
                if (prefs.getString("notification_test_enabled", "f")
                                .equals("f", ignoreCase = true)) {
                    edit.putString("notification_test_enabled", "t")
                } else {
                    edit.putString("notification_test_enabled", "f")
                    testEnabled = false
                }
                edit.apply()
                // The token fetch runs after every toggle, carrying the new test flag in the
                // RegistrationChain.
                PushManager.fetchToken(RegistrationChain(pm, activity, testEnabled))
                fragment.buildContent()
            }

            else -> {
                CarriageExitManager.getInstance()
                val emitter = FlowEmitter(fragment)
                AppUtils.logDebug("f", "getToken")
                PushManager.getInstance()
                // The push token request is wrapped in a TaggedHolder tagged 11 around a
                // FlowEmitter for the fragment.
                PushManager.fetchToken(TaggedHolder(emitter, 11))
            }
        }
    }
}
