/*
 * When the user closes the consent form, this listener saves the grant data through ConsentManager
 * and logs a close event with a daily count. It then refreshes the ad configuration, loads a new
 * consent form, and notifies remote config listeners and the optional callback. Any exception in
 * that sequence goes to the callback's onConsentError instead.
 */
package app.consent

import android.app.Activity
import android.os.Bundle
import app.analytics.AdLogger
import app.ads.consent.AdConsentHelper
import app.remoteconfig.RemoteConfig
import app.analytics.Analytics
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * A listener for when the consent form has been dismissed
 */
class ConsentFormListener(
        @JvmField val consentManager: ConsentManager,
        @JvmField val listener: ConsentCallback?,
        @JvmField val activity: Activity
) : ConsentForm.OnConsentFormDismissedListener {

    override fun onConsentFormDismissed(formError: FormError?) {

        AdLog.logDebug("n", "adConsentCheck onConsentFormDismissed [" + formError + "]")
        AdLog.logToRemote("n", "adConsentCheck onConsentFormDismissed [$formError]")

        // If the activity was destroyed while the form was open, nothing is saved or reloaded and
        // the callback is never called.
        if (activity.isDestroyed)
            return

        try {
            consentManager.saveConsentGrantData(activity)

            val bundleShow = Bundle()
            // The number returned by AdConsentHelper.incrementDailyCount is sent as the event's
            // count.
            val cntClosed = AdConsentHelper.incrementDailyCount(activity, "Ads_consent_closed_form")
            bundleShow.putLong("count", cntClosed.toLong())
            Analytics.logEvent(bundleShow, "Ads_consent_closed_form")

            // The activity is checked again before the ad configuration is read, but the form
            // reload below runs either way.
            if (activity.isDestroyed == false) {
                AdLogger.getInstance()
                val adSetLevel = AdConsentHelper.readAdConfiguration(activity)
                AdLogger.getInstance()
                Analytics.setAdConfiguration(AdConsentHelper.configurationName(adSetLevel))
            }

            AdLog.logDebug("n", "adConsentCheck loadForm")
            // The failure listener gets null instead of a callback, so a failed reload is not
            // reported to this listener's callback.
            UserMessagingPlatform.loadConsentForm(
                    activity,
                    ConsentLoadListener(consentManager, null, activity),
                    ConsentFailureListener(null, consentManager)
            )
            RemoteConfig.getInstance().notifyListeners()

            AdLog.logDebug("n", "adConsentCheck onConsentFormDismissed notify handled")
            AdLog.logToRemote("n", "adConsentCheck onConsentFormDismissed notify handled")
            // The callback hears of success only after every step above has finished.
            listener?.onConsentInfoUpdated(consentManager.consentInformation)

        } catch (ex: Exception) {
            listener?.onConsentError(ex)
        }

    }
}
