/*
 * Drives the User Messaging Platform consent flow and keeps its results in the "GDPR" shared
 * preferences. requestConsentInfo must run first because it sets consentInformation.
 * showConsentForm also needs consentForm, which is assigned outside this class. On dismissal,
 * ConsentFormListener calls saveConsentGrantData, which writes the status, dates and session reset
 * that showConsentForm later reports to analytics. getInstance creates one shared manager on first
 * use. The companion also collects the IABTCF keys from the default preferences.
 */
package app.consent

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import app.ads.consent.AdConsentHelper
import app.analytics.Analytics
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ConsentManager {

    /**
     * Stays null until requestConsentInfo runs, and saveConsentGrantData writes nothing while it
     * is null.
     */
    @JvmField
    var consentInformation: ConsentInformation? = null
    /**
     * While this is null, showConsentForm returns false without showing anything.
     */
    @JvmField
    var consentForm: ConsentForm? = null

    /** Banners waiting for consent before they request their first ad. */
    @JvmField
    val listeners = ArrayList<BannerLifecycleListener>()

    /** True once the user has given consent (the date is kept in the "GDPR" preferences). */
    fun hasConsent(context: Context): Boolean =
        !context.getSharedPreferences("GDPR", Context.MODE_PRIVATE).getString("consentdate", "").isNullOrEmpty()

    /**
     * Ads are allowed exactly when a "consentdate" string is stored, so removing that key turns
     * them off.
     */
    fun canShowGoogleAds(context: Context): Boolean = hasConsent(context)

    /** Records the consent date; an earlier date is kept unless overwrite is set. */
    fun storeConsent(context: Context, overwrite: Boolean) {
        // With overwrite false and a date already stored, the first recorded date is kept.
        if (overwrite || !hasConsent(context)) {
            // Locale.ROOT keeps the digits and zone offset format the same whatever the device
            // language.
            val date = SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ", Locale.ROOT).format(Date())
            context.getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit().putString("consentdate", date).apply()
        }
    }

    fun requestConsentInfo(activity: Activity, listener: ConsentCallback) {

        AdLog.logDebug("n", "adConsentCheck")
        AdLog.logToRemote("n", "check consent")

        val params = ConsentRequestParameters.Builder().build()
        // Each call replaces the previous consentInformation. The update result goes to a
        // ConsentLoadListener that holds this manager, the activity and the callback.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)

        consentInformation?.requestConsentInfoUpdate(
                activity,
                params,
                ConsentLoadListener(this, activity, listener),
                ConsentFailureListener(listener, this)
        )
    }

    fun showConsentForm(activity: Activity, listener: ConsentCallback?): Boolean {
        // If either object is missing, the method returns false before logging or showing
        // anything, so callers can tell that no form was shown.
        if (consentForm != null && consentInformation != null) {

            AdLog.logDebug("n", "adConsentCheck loadForm required")
            AdLog.logToRemote("n", "adConsentCheck loadForm required")

            val bundleShow = Bundle()
            val preferences = activity.getSharedPreferences("GDPR", Context.MODE_PRIVATE)

            val gc = preferences.getLong("google_consent_date_last", 0)
            var diffDays: Long = 0
            // A stored 0 means no grant has been recorded, so 0 days is reported. Integer division
            // truncates: a grant made 36 hours ago gives 129600000 / 86400000 = 1 day.
            if (gc != 0L)
                diffDays = (System.currentTimeMillis() - gc) / (1000 * 60 * 60 * 24)
            bundleShow.putLong("days", diffDays)

            // This class only ever resets this counter to 0, in saveConsentGrantData.
            val sc = preferences.getLong("sessions_since_consent", 0)
            bundleShow.putLong("sessions", sc)

            val cntShow = AdConsentHelper.incrementDailyCount(activity, "Ads_consent_show_form")
            bundleShow.putLong("count", cntShow.toLong())
            Analytics.logEvent(bundleShow, "Ads_consent_show_form")

            AdLog.logToRemote("n", "show consent form")
            // Dismissal goes to ConsentFormListener, which saves the grant data and loads the next
            // form.
            consentForm?.show(activity, ConsentFormListener(this, listener, activity))
            return true;
        }
        return false
    }

    fun saveConsentGrantData(context: Context): Unit {
        AdLog.logDebug("n", "saveConsentGrantData")
        val preferences = context.getSharedPreferences("GDPR", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        val date: Date = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ", Locale.ROOT)
        val strDate: String = dateFormat.format(date)

        // Without consentInformation, no key is written and apply is never called.
        consentInformation?.let {
            editor.putInt("google_consent", it.consentStatus)

            // The first grant stores a single time. Each later grant appends ", " and the new
            // time, so the string holds every grant in order.
            if (preferences.getString("google_consent_date", "") == "") {
                editor.putString("google_consent_date", strDate)
                AdLog.logDebug("n", "saveConsentGrantData consent time $strDate")
            } else {
                AdLog.logDebug("n", "saveConsentGrantData append new time $strDate")
                editor.putString("google_consent_date",
                        "${preferences.getString("google_consent_date", "")}, $strDate")
            }
            AdLog.logToRemote("n", "Save consent date $strDate")
            // The millisecond timestamp here feeds the "days" value in showConsentForm, and the
            // session counter starts again at 0.
            editor.putLong("google_consent_date_last", System.currentTimeMillis())
            editor.putLong("sessions_since_consent", 0)
            editor.apply()
        }
    }

    companion object {
        @JvmField
        var instance: ConsentManager? = null

        @JvmStatic
        fun getInstance(): ConsentManager {
            // Creates a manager on the first call and stores it in instance. Because instance is a
            // public var, reassigning it changes what later calls return.
            val current = instance ?: ConsentManager()
            instance = current
            return current
        }

        /** Получить IABTCF_ данные из preferences */
        @JvmStatic
        fun getIabTcfData(context: Context): LinkedHashMap<String, Any?> {
            // Reads the default shared preferences, not the "GDPR" file. The prefix test ignores
            // case, so a key such as "iabtcf_x" is included too.
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val allEntries = preferences.all
            val mapRes = LinkedHashMap<String, Any?>()
            for (preference in allEntries) {
                if (preference.key.startsWith("IABTCF", true)) {
                    mapRes[preference.key] = preference.value
                }
            }
            return mapRes
        }
    }

}
