/*
 * Builds and sends a support feedback email from the settings screen. A task with kind 0 only
 * schedules a kind-1 copy through RemoteConfig.runWhenReady. Any other kind gathers app version,
 * device, user id, consent dates, purchase state, time and locale into a text body. It then picks
 * the recipient from remote config or a string resource, chooses a subject by purchase state and
 * passes all three to AppUtils.sendEmail. The fragment must still be attached when the task runs,
 * since its activity, strings and version fields are read.
 */
package app.ui

import android.content.Context
import android.os.Build
import app.remoteconfig.RemoteConfig
import app.consent.ConsentManager
import com.melvovio.subscription.library.SubscriptionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.utils.AppUtils

class FeedbackEmailTask(val fragment: SettingsFragment, val detail: String?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The copy carries the same fragment and detail, so when it runs it takes the else
                // branch with identical inputs.
                RemoteConfig.getInstance().runWhenReady(FeedbackEmailTask(fragment, detail, 1))
            }
            else -> {
                val hasPurchase = SubscriptionManager.getInstance().hasAnyPurchase()
                // Produces text with a two-digit day/month/year, 24-hour time and a zone offset
                // such as +0100, always in UK formatting whatever the device locale.
                val dateFormat = SimpleDateFormat("dd/MM/yy HH:mm:ss ZZZ", Locale.UK)
                val currentDateTime = dateFormat.format(Date())
                // Any exception while building or sending, including a null activity hit by the !!
                // reads, is printed and no email is sent.
                try {
                    ConsentManager.getInstance()
                    // A missing key yields the literal None in the body.
                    val googleConsentDate = fragment.activity!!.getSharedPreferences("GDPR", Context.MODE_PRIVATE).getString("google_consent_date", "None")
                    val body = StringBuilder().apply {
                        append(fragment.getString(R.string.leave_admiral)); appendLine(); appendLine(); appendLine(); appendLine()
                        append(fragment.getString(R.string.help_info_title)); appendLine()
                        append("- ").append(fragment.getString(R.string.app_name))
                        append(" v").append(fragment.versionName).append(" (").append(fragment.versionCode).append(')'); appendLine()
                        append("- ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).
                        append(" (").append(Build.DEVICE).append("): ").
                        append(fragment.getString(R.string.android_version)).
                        append(" ").append(Build.VERSION.RELEASE); appendLine()
                        append("- ").append(fragment.getString(R.string.recipient)).append(" ").append(fragment.supportEmail); appendLine()
                        append("- ").append(fragment.getString(R.string.mode_text)).append(" ").append(detail); appendLine()
                        append("- ").append(fragment.getString(R.string.data_collected)).append(" ").append(AppUtils.getUserId()); appendLine()
                        append("- ").append(fragment.getString(R.string.your_pseudonymous_iap)).append(" ").append(fragment.emailBody); appendLine()
                        append("- ").append(fragment.getString(R.string.legal_basis)); appendLine()
                        append("- ")
                        if (hasPurchase) {
                            ConsentManager.getInstance()
                            // Purchasers get the stored consent date with an IAP suffix, for
                            // example None (IAP) when no date was saved.
                            val consent = fragment.activity!!.getSharedPreferences("GDPR", Context.MODE_PRIVATE).getString("consentdate", "None") + " (IAP)"
                            append(consent)
                        } else {
                            ConsentManager.getInstance()
                            val consent = fragment.context!!.getSharedPreferences("GDPR", Context.MODE_PRIVATE).getString("consentdate", "None")
                            append(consent)
                        }
                        appendLine()
                        append("- ").append(fragment.getString(R.string.advertising_consent)); appendLine()
                        append("- ").append(googleConsentDate); appendLine()
                        append("- ").append(currentDateTime).append(" ").
                        append(Locale.getDefault().country).append("_").append(Locale.getDefault().language); appendLine()
                        append("----------"); appendLine()
                        appendLine().appendLine();
                    }.toString()

                    val admiralEmail = RemoteConfig.getInstance().values.getString("support_email");
                    // A null or empty remote support_email falls back to the address in the string
                    // resource.
                    val supportEmailAddress: String = if (admiralEmail.isNullOrEmpty()) {
                        fragment.getString(R.string.everything_here)
                    } else {
                        admiralEmail
                    }

                    // Purchasers get the release-notes string and others the thank-you string,
                    // each formatted with the app name.
                    val emailHeader: String = if (SubscriptionManager.getInstance().hasAnyPurchase()) {
                        fragment.getString(R.string.release_notes, fragment.getString(R.string.app_name))
                    } else {
                        fragment.getString(R.string.thanks_for_using, fragment.getString(R.string.app_name))
                    }

                    AppUtils.sendEmail(fragment.activity, supportEmailAddress, emailHeader, body)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
