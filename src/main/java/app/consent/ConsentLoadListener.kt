/*
 * Drives the success side of the UMP consent flow. After consent info updates, it either loads a
 * form with a new success and failure listener pair or records a not-required configuration. When
 * the form loads, it stores the form on the manager and reports it. Then it re-reads the status
 * and records analytics, but only while the activity is still alive, before notifying the
 * callback.
 */
package app.consent

import android.app.Activity
import app.ads.consent.AdConsentHelper
import app.analytics.Analytics
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.melvovio.advertising.ConsentDetector.AdConfiguration
import app.analytics.AdLogger

class ConsentLoadListener(
    @JvmField val owner: ConsentManager,
    @JvmField val listener: ConsentCallback?,
    @JvmField val activity: Activity
) : ConsentInformation.OnConsentInfoUpdateSuccessListener, UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    override fun onConsentInfoUpdateSuccess() {
        AdLog.logDebug("n", "adConsentCheck onConsentInfoUpdateSuccess")
        try {
            val manager = owner.consentInformation
            // A null consentInformation is treated the same as having no form available.
            if (manager != null && manager.isConsentFormAvailable) {
                AdLog.logDebug(
                    "n",
                    "adConsentCheck onConsentInfoUpdateSuccess isConsentFormAvailable"
                )
                AdLog.logDebug("n", "adConsentCheck loadForm")
                // Fresh listener instances reuse the same manager, callback and activity, so the
                // form load lands in onConsentFormLoadSuccess below.
                UserMessagingPlatform.loadConsentForm(
                    activity,
                    ConsentLoadListener(owner, listener, activity),
                    ConsentFailureListener(listener, owner)
                )
            } else {
                if (!activity.isDestroyed) {
                    AdLogger.initialize()
                    val s = AdConsentHelper.configurationName(AdConfiguration.NOT_REQUIRED)
                    Analytics.recordConsent(s)
                }
                AdLog.logDebug("n", "adConsentCheck onConsentInfoUpdateSuccess no form available")
                AdLog.logToRemote("n", "check consent no form")
                // The listener must be non-null here. Any exception in this method, including that
                // one, reaches the catch.
                listener!!.onConsentInfoUpdated((owner.consentInformation))
            }
        } catch (error: Exception) {
            // Exceptions from form loading or analytics are reported through onConsentError
            // instead of propagating.
            listener!!.onConsentError((error))
        }
    }

    /**
     * Accepts the activity before the callback and reorders them for the primary constructor.
     */
    constructor(manager: ConsentManager, activity: Activity, listener: ConsentCallback) : this(manager, listener, activity)

    override fun onConsentFormLoadSuccess(consentForm: ConsentForm?) {
        owner.consentForm = consentForm
        val manager = owner.consentInformation
        var curConsentStatus = manager?.consentStatus

        AdLog.logDebug("n", "loadConsentForm loadForm loaded [$curConsentStatus]")
        AdLog.logToRemote("n", "loadConsentForm loadForm loaded [$curConsentStatus]")

        if (listener != null) {
            listener.onConsentFormLoaded((manager))
        }
        // The status is read again after onConsentFormLoaded, so any change made during that
        // callback decides the branch.
        curConsentStatus = owner.consentInformation?.consentStatus
        // A null status maps to -1 and matches no branch, so neither analytics nor
        // onConsentInfoUpdated runs.
        when (curConsentStatus ?: -1) {
            ConsentInformation.ConsentStatus.REQUIRED -> {
                AdLog.logDebug("n", "loadConsentForm loadForm required")
                AdLog.logToRemote("n", "loadForm required")
            }
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                AdLog.logDebug("n", "loadConsentForm loadForm not required")
                AdLog.logToRemote("n", "loadForm not required")

                if (!activity.isDestroyed) {
                    AdLogger.initialize()
                    val s = AdConsentHelper.configurationName(AdConfiguration.NOT_REQUIRED)
                    Analytics.recordConsent(s)
                }
                if (listener != null) {
                    listener.onConsentInfoUpdated((manager))
                }
            }
            ConsentInformation.ConsentStatus.OBTAINED -> {
                AdLog.logDebug("n", "loadConsentForm loadForm obtained")
                AdLog.logToRemote("n", "loadForm obtained")

                if (!activity.isDestroyed) {
                    AdLogger.initialize()
                    // The stored ad configuration is read from the activity and converted to a
                    // name for analytics.
                    val config = AdConsentHelper.readAdConfiguration(activity)
                    AdLog.logDebug("n", "loadForm obtained. config = $config")
                    AdLogger.initialize()
                    val s = AdConsentHelper.configurationName(config)
                    Analytics.recordConsent(s)
                }
                if (listener != null) {
                    listener.onConsentInfoUpdated((manager))
                }
            }
            ConsentInformation.ConsentStatus.UNKNOWN -> {
                AdLog.logDebug("n", "loadConsentForm loadForm unknown")
                AdLog.logToRemote("n", "loadForm unknown")

                if (listener != null) {
                    listener.onConsentInfoUpdated((manager))
                }
            }
        }
    }
}
