/*
 * Handles consent-info and consent-form failures by logging them and still passing the current
 * consent information to onConsentInfoUpdated, so the consent flow continues without a form.
 */
package app.consent

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class ConsentFailureListener(
    @JvmField val listener: ConsentCallback?,
    @JvmField val owner: ConsentManager
) : ConsentInformation.OnConsentInfoUpdateFailureListener, UserMessagingPlatform.OnConsentFormLoadFailureListener {

    override fun onConsentInfoUpdateFailure(consentError: FormError?) {
        AdLog.logDebug("n", "onConsentInfoUpdateFailure [${consentError?.message}]")
        AdLog.logToRemote("n", "check consent error")
        // The listener must be non-null on this path, or this throws NullPointerException.
        listener!!.onConsentInfoUpdated((owner.consentInformation))
    }

    override fun onConsentFormLoadFailure(consentError: FormError?) {
        AdLog.logError("n", "adConsentCheck OnConsentFormLoadFailureListener [${consentError?.message}]")
        AdLog.logToRemote("n", "loadForm error")

        // Unlike the info-update path, a null listener simply skips the notification.
        if (listener != null) {
            listener.onConsentInfoUpdated((owner.consentInformation))
        }
    }
}
