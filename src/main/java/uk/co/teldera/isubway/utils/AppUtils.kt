/*
 * Collects app-wide helpers in one singleton: logging behind a flag, purchase checks, launching
 * URLs, other apps and the Play Store, SharedPreferences counters and flags, line icons and marker
 * bitmaps, server URL building, and a staged in-app rating prompt. The mutable @JvmField fields
 * are process-wide state shared by every caller: loggingEnabled gates the log helpers, baseUrlType
 * and urlSuffix shape each URL from buildUrl, consumerFlowDisabled stops the rating prompt, and
 * tileResolution caches the pick of selectTileResolution. The rating prompt reads keys in the
 * AppRatingPreferences file that showInAppReview, resetIntermediateSessions and
 * incrementOverallRatingShows also write, so those writes decide which prompt stage a later call
 * reaches. Line icons go from asset PNGs through loadAssetBitmap into getLineBitmap,
 * getLineBitmapDrawable and the ImageSpans built by buildLineIconText. The block near the end
 * mostly maps other names onto these helpers, adding at most a null check.
 */
package uk.co.teldera.isubway.utils

import app.analytics.Analytics
import app.config.MapConfig
import app.listeners.LinkSpan
import app.push.PushManager
import app.ui.BalloonTouchListener
import app.ui.LineSortKey
import app.ui.MultiCallback
import app.ui.TripleBarDrawable
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvovio.subscription.library.SubscriptionManager
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import datasource.LineRepositoryProvider
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.function.BinaryOperator
import java.util.regex.Pattern
import java.util.stream.Collectors
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.model.FavouriteManager
import uk.co.teldera.isubway.model.datamanager.Line
import org.json.JSONArray
import org.json.JSONObject

object AppUtils {
    @JvmField
    var initialised = false
    /**
     * Read by logDebug, logError and logInfo; while false those helpers drop every message.
     */
    @JvmField
    var loggingEnabled = false
    /**
     * When true, maybeShowRatingPrompt returns before reading any preferences and
     * isPromptSuppressed reports true.
     */
    @JvmField
    var consumerFlowDisabled = false
    /**
     * Decides between production and staging hosts in buildUrl and the answer of isProductionUrl;
     * switched by useProductionUrls and useStagingUrls.
     */
    @JvmField
    var baseUrlType: BaseUrlHelper.BaseUrlType = BaseUrlHelper.BaseUrlType.PRODUCTION
    /**
     * Appended to the end of every URL that buildUrl returns, after any extra parameters.
     */
    @JvmField
    var urlSuffix = ""
    @JvmField
    var cachedCoordinates = doubleArrayOf(0.0)
    /**
     * Cached choice of selectTileResolution; it is reused only while the map config still offers
     * that resolution, and is overwritten on every other call.
     */
    @JvmField
    var tileResolution: Utils.TileResolution? = null
    /**
     * Each of the three log helpers writes to Logcat at its own level only while loggingEnabled is
     * true and does nothing otherwise; the message string is still built by the caller in both
     * cases.
     */
    @JvmStatic
    fun logDebug(tag: String, message: String) {
        if (loggingEnabled) {
            Log.d(tag, message)
        }
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
        if (loggingEnabled) {
            Log.e(tag, message)
        }
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
        if (loggingEnabled) {
            Log.i(tag, message)
        }
    }

    /**
     * A null count increments the stored newFlowSessionCount by one (stored 4 becomes 5, a missing
     * key becomes 1); a non-null count overwrites it outright, so passing 0 resets it.
     */
    fun setSubsFlowSessionCount(context: Context, count: Long?) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(
                "SubsFlowPreferences",
                Context.MODE_PRIVATE,
            )
        val subsFlowSessionCount: Long =
            sharedPreferences.getLong("newFlowSessionCount", 0)
        val sharedPreferencesEditor = sharedPreferences.edit()
        if (count != null) {
            sharedPreferencesEditor.putLong("newFlowSessionCount", count).apply()
        } else {
            sharedPreferencesEditor.putLong(
                "newFlowSessionCount",
                subsFlowSessionCount + 1,
            ).apply()
        }
    }

    /**
     * True only for an ads-only purchase, which is narrower than hasPremiumAccess; isAdFree
     * reports this value.
     */
    @JvmStatic
    fun hasActiveSubscription(): Boolean {
        return SubscriptionManager.getInstance().hasAdsOnlyPurchase()
    }

    /**
     * True for any purchase at all, including the ads-only one that hasActiveSubscription checks;
     * isPremium and isSubscribed both report this.
     */
    @JvmStatic
    fun hasPremiumAccess(): Boolean {
        return SubscriptionManager.getInstance().hasAnyPurchase()
    }

    @JvmStatic
    fun isProductionUrl(): Boolean {
        return baseUrlType == BaseUrlHelper.BaseUrlType.PRODUCTION
    }

    /**
     * Builds a VIEW intent for the parsed URI and asks the package manager for a matching
     * activity; false means no installed app would open it, so startActivity would throw
     * ActivityNotFoundException.
     */
    @JvmStatic
    fun isIntentResolvable(
        packageManager: PackageManager,
        intentString: String,
    ): Boolean {
        val uri = intentString.toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val resolvedActivity = intent.resolveActivity(packageManager)
        return resolvedActivity != null
    }

    /**
     * Runs three checks in order and stops at the first that succeeds: build tags containing
     * test-keys, any of the listed su paths existing on disk, then a shell lookup of su.
     */
    fun isDeviceRooted(): Boolean {
        val tags = Build.TAGS
        if (tags != null && tags.contains("test-keys")) {
            return true
        }
        arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su",
        ).forEach {
            if (File(it).exists()) {
                return true
            }
        }

        var process: Process? = null

        // The lookup counts as positive if the command prints at least one line; any Throwable,
        // such as the binary being absent, yields false, and the process is destroyed in every
        // case.
        return try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val inputStream = BufferedReader(InputStreamReader(process.inputStream))
            inputStream.readLine() != null
        } catch (e: Throwable) {
            false
        } finally {
            process?.destroy()
        }
    }

    /**
     * A null context gives false without touching any service; otherwise the answer comes from the
     * deprecated activeNetworkInfo, which is null when no network is active.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context?): Boolean {
        if (context == null) return false

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nInfo = cm.activeNetworkInfo

        return nInfo != null && nInfo.isConnected
    }

    /**
     * Asks the package manager for the package's info and treats NameNotFoundException as not
     * installed; a null context also gives false.
     */
    @JvmStatic
    fun isPackageInstalled(
        context: Context?,
        requestedPackageName: String,
    ): Boolean {
        if (context == null) {
            return false
        }

        val packageManager = context.packageManager
        return try {
            packageManager.getPackageInfo(
                requestedPackageName,
                PackageManager.GET_META_DATA,
            )
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Reads the isTablet boolean resource, so the answer follows whichever resource qualifier the
     * device matches; a null activity counts as a phone.
     */
    @JvmStatic
    fun isTablet(activity: Activity?): Boolean {
        if (activity == null) return false
        return activity.resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Sets portrait only when the device is not a tablet; on tablets the requested orientation is
     * left unchanged rather than reset.
     */
    fun lockPortraitOnPhones(activity: Activity?) {
        if ((activity != null) && !isTablet(activity)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Opens the other app's launch activity if it is installed and otherwise sends the user to its
     * Play Store web page; each path logs a different analytics event first.
     */
    @JvmStatic
    fun openBusLondonApp(context: Context) {
        val packageName = "com.teldera.buslondon"
        if (isPackageInstalled(context, packageName)) {
            Analytics.logEvent("open_btl")
            try {
                if (context != null) {
                    context.startActivity(
                        context.packageManager
                            .getLaunchIntentForPackage(
                                packageName,
                            ),
                    )
                }
            } catch (ex: ActivityNotFoundException) {
                Analytics.logEvent("WARNING_BUS_INTENT_FAIL")
                ex.printStackTrace()
            }
        } else {
            Analytics.logEvent("RouteSummaryNoBTLTapBTL")

            // The referrer value is already percent-encoded so it stays a single query parameter
            // of the store URL.
            val purchaseIntentString =
                "https://play.google.com/store/apps/details" +
                    "?id=$packageName&referrer=utm_source%3Dtubemapandroid%26utm_medium%" +
                    "3Ddeeplink%26utm_campaign%3Dtubemapandroid"
            launchUrl(context, purchaseIntentString)
        }
    }

    /**
     * Tries the cases in a fixed order and stops at the first match: web link, ready-made store
     * link, installed package, and finally a store link built from the package name. A null
     * context or empty package name does nothing.
     */
    @JvmStatic
    fun launchExternalAppIntent(
        context: FragmentActivity?,
        packageName: String,
        intentAction: String?,
        intentData: String?,
    ) {
        logDebug(
            "launchExternalAppIntent",
            "package [" + packageName + "] action [" + intentAction + "] data [" +
                intentData + "]",
        )
        if ((context == null) || (packageName.isEmpty())) {
            return
        }
        // HANDLE HTTP / HTTPS
        if (packageName.startsWith("http")) {
            launchUrl(context, packageName)
            return
        }

        // ALREADY A PLAY STORE LINK
        if (packageName.startsWith(context.getString(R.string.play_store))) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                packageName.toUri(),
            )
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            return
        }

        // IF WE KNOW THE PACKAGE IS INSTALLED
        if (isPackageInstalled(context, packageName)) {
            // getLaunchIntentForPackage returns null for an installed package that has no launcher
            // entry, and the non-null assertion then throws before the try below.
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)!!
            // setFlags replaces any flags already on the launch intent, leaving only
            // FLAG_ACTIVITY_NEW_TASK; the optional action and data below then override what the
            // launch intent carried.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intentAction != null) {
                intent.setAction(intentAction)
            }
            if (intentData != null) {
                intent.setData(intentData.toUri())
            }
            try {
                logDebug("launchExternalAppIntent", "intent [$intent]")
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            return
        }

        // PACKAGE WASNT INSTALLED; ATTEMPT TO OPEN PLAY STORE
        val playStoreUrl = context.getString(R.string.play_store) + packageName
        val intent = Intent(
            Intent.ACTION_VIEW,
            playStoreUrl.toUri(),
        )
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, which Android requires for
     * starting an activity from outside an activity; when nothing handles the URL the exception is
     * only printed.
     */
    @JvmStatic
    fun launchUrl(context: Context, url: String) {
        logDebug("launchUrl", url)
        val intent = Intent(Intent.ACTION_VIEW, url.toUri())
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    /**
     * Decodes with RGB_565, which drops alpha and uses two bytes per pixel, so transparent areas
     * in the PNG are not kept. Returns null when the asset is missing or cannot be decoded; a null
     * filename throws at the assertion, since only IOException is caught.
     */
    @JvmStatic
    fun loadAssetBitmap(context: Context, filename: String?): Bitmap? {
        var open: InputStream? = null
        var bitmap: Bitmap? = null
        try {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.RGB_565
            open = context.assets.open(filename!!)
            bitmap = BitmapFactory.decodeStream(open, null, options)
        } catch (ex: IOException) {
            // asset missing or unreadable; fall through with what was decoded
        } finally {
            try {
                open?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bitmap
    }

    /**
     * Each pair's text is searched in the view's current text and given a LinkSpan, and the
     * LinkMovementMethod makes the spans respond to taps. Texts not found are skipped silently.
     */
    @JvmStatic
    fun setClickableSpans(
        textView: TextView,
        vararg clickableSpans: Pair<String, Any>,
    ) {
        val spannableString = SpannableString(textView.text)
        var offset = -1
        for (span in clickableSpans) {
            val s = LinkSpan(span, 2)
            // Each search starts at the previous match's start, so pairs must be given in the
            // order their texts appear; a miss sets offset to -1, which makes the next search
            // restart from 0. Example: for Terms and Privacy, Terms is found at 0 and the search
            // for Privacy starts at 0.
            offset = textView.text.toString().indexOf(span.first, offset)
            if (offset < 0 || offset + span.first.length > textView.text.length) continue
            spannableString.setSpan(
                s, offset,
                offset + span.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Stores true under the tooltip's key in helpful_tooltips; with a null context nothing is
     * written. isTooltipSeen reads the same key.
     */
    @JvmStatic
    fun markTooltipSeen(context: Context?, tooltip: Tooltips.Tooltip) {
        val tooltipId = tooltip.key
        val sharedPrefs: SharedPreferences? = context?.getSharedPreferences(
            "helpful_tooltips",
            Context.MODE_PRIVATE,
        )
        val editor: SharedPreferences.Editor? = sharedPrefs?.edit()
        editor?.putBoolean(tooltipId, true)
        editor?.apply()
    }

    /**
     * A null context or a key never written both read as not seen, so a tooltip stays eligible
     * until markTooltipSeen runs for it.
     */
    @JvmStatic
    fun isTooltipSeen(context: Context?, tooltip: Tooltips.Tooltip): Boolean {
        val sharedPrefs: SharedPreferences? = context?.getSharedPreferences(
            "helpful_tooltips",
            Context.MODE_PRIVATE,
        )
        return sharedPrefs?.getBoolean(tooltip.key, false) ?: false
    }

    /**
     * Uses the market scheme with this app's own package name; any exception, including no store
     * app being present, is only printed.
     */
    @JvmStatic
    fun openPlayStoreListing(context: Context) {
        val appPackageName = context.packageName
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "market://details?id=$appPackageName".toUri(),
                ),
            )
        } catch (anfe: Exception) {
            anfe.printStackTrace()
        }
    }

    /**
     * Wraps the send intent in a chooser titled from two strings; if starting it fails for any
     * reason, a short toast tells the user no email client is available.
     */
    fun sendFeedbackEmail(context: Context, emailAddress: String, subject: String, bodyText: String) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type limits the chooser to apps that declare they handle email.
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText)
        try {
            context.startActivity(
                Intent.createChooser(
                    emailIntent,
                    context.getString(R.string.menu_feedback) + " " +
                        context.getString(
                            R.string.send_email,
                        ),
                ),
            )
        } catch (anfe: Exception) {
            logDebug("RATE", "No email clients, returning false.")
            Toast.makeText(
                context,
                context.getString(R.string.alert_no_email_client),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /**
     * Uses getLineBitmap, so the line's icon asset must exist.
     */
    @JvmStatic
    fun setLineIcon(view: ImageView, item: Line) {
        view.setImageBitmap(getLineBitmap(view.context, item))
    }

    @JvmStatic
    fun setLineName(view: TextView, item: Line) {
        view.text = item.name
    }

    /**
     * Shows the view only for lines whose mode is overground in any letter case; every other mode
     * hides it and frees its layout space.
     */
    @JvmStatic
    fun setLineVisibility(view: View, line: Line) {
        if (line.mode.equals(
                "overground",
                ignoreCase = true,
            )
        ) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Check if animations have been disabled.
     * Returns false if ANY are disabled.
     */
    @JvmStatic
    fun areAnimationsEnabled(activity: FragmentActivity): Boolean {
        // Both settings default to 1 when absent, so a device that never changed them counts as
        // enabled; e.g. scales 0.5 and 1 give true, while either one at 0 gives false.
        val animationScale: Float = Settings.Global.getFloat(
            activity.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        )
        val transitionScale: Float = Settings.Global.getFloat(
            activity.contentResolver,
            Settings.Global.TRANSITION_ANIMATION_SCALE,
            1f,
        )
        return !(animationScale == 0f || transitionScale ==
            0f)
    }

    /**
     * Runs the staged rating prompt: a first prompt on the home screen after enough sessions, then
     * prompts on the subscription and route planner screens, then a last one on the favourites
     * screen. Each shown prompt resets the intermediate session count and bumps the overall show
     * count, and the last stage marks the whole flow done. The screenName parameter is compared
     * case-insensitively against fixed screen names.
     */
    @JvmStatic
    fun maybeShowRatingPrompt(activity: Activity, context: Context, screenName: String) {
        // RATING PROMPT
        // If consumer flow is not paused, the full flow hasn't been seen, the prompt has been shown
        // fewer than 3 times, it has been 1 hour since the last prompt, it's the right screen name
        // and the user hasn't actioned the popup within last 12 months - show in app review.

        // Do nothing if consumer flow is disabled
        if (consumerFlowDisabled) {
            return
        }

        // Check ConsumerFlow is not paused
        val prefs: SharedPreferences =
            context.getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE)

        val consumerFlowPauseCounter = prefs.getLong("ConsumerFlowPauseCounter", 0)

        // The flow is paused while the app-use count is below ConsumerFlowPauseCounter; with the
        // counter missing (0), it is never paused. Example: counter 10 and 7 uses means paused.
        val consumerFlowIsNotPaused =
            getAppUses(context) >= consumerFlowPauseCounter

        logDebug(
            "ConsumerFlowHelper",
            "consumerFlowIsNotPaused uses[${getAppUses(
                context,
            )}] [$consumerFlowIsNotPaused]",
        )
        if (consumerFlowIsNotPaused) {
            val sharedPrefs: SharedPreferences =
                context.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE)

            val ratingPromptSessionCount = sharedPrefs.getInt("ratingPromptSessionCount", 0)
            val intermediateSessions = sharedPrefs.getInt("numberIntermediateSessions", 0)
            val numberOfOverallRatingShows =
                sharedPrefs.getInt("numberOverallRatingShows", 0)
            // When the key is missing, the default is the current time, so the year check below
            // compares against a time that is already at or just before now.
            val dateActionedPlusOneYear = sharedPrefs.getLong(
                "dateActionedPlusOneYear",
                System.currentTimeMillis(),
            )
            // A missing date defaults to 0, which makes the one-hour gap below always satisfied.
            val ratingPromptSessionDate = sharedPrefs.getLong("ratingPromptSessionDate", 0)
            val hasActionedRating = sharedPrefs.getBoolean("hasActionedRating", false)
            val hasSeenFullRatingFlow = sharedPrefs.getBoolean("hasSeenFullRatingFlow", false)
            val hasSeenInitialRating = sharedPrefs.getBoolean("hasSeenInitialRating", false)
            val stepTwoHasBeenSeen = sharedPrefs.getBoolean("stepTwoHasBeenSeen", false)
            val hasActionedIAPRating = sharedPrefs.getBoolean("hasDismissedIAPRating", false)

            // 1 hour logic
            val previousDate = Date(ratingPromptSessionDate)
            val calendar = Calendar.getInstance()
            calendar.time = previousDate
            calendar.add(Calendar.HOUR, 1)
            val previousDatePlusOneHour = calendar.time
            // Eligible only while the full flow is unfinished, fewer than 3 prompts have been
            // shown, and the user either has not actioned a rating or the stored one-year date has
            // passed. incrementOverallRatingShows stops at 3, so reaching 3 ends eligibility for
            // good.
            val isEligibleForRatingPrompt = !hasSeenFullRatingFlow &&
                numberOfOverallRatingShows < 3 &&
                (!hasActionedRating || System.currentTimeMillis() > dateActionedPlusOneYear)

            if (isEligibleForRatingPrompt) {
                // set flag to false to allow rating to be triggered again
                // if no action taken in a year time
                if (System.currentTimeMillis() > dateActionedPlusOneYear) {
                    val sharedPreferencesEditor =
                        context.getSharedPreferences("AppRatingPreferences", 0).edit()
                    sharedPreferencesEditor.putBoolean("hasActionedRating", false)
                    sharedPreferencesEditor.apply()
                }
                // First stage: requires no initial prompt yet, at least 5 counted sessions, an
                // hour since ratingPromptSessionDate, and the HomeActivity screen. showInAppReview
                // then sets hasSeenInitialRating, so later calls go to the next branch.
                if ((!hasSeenInitialRating && ratingPromptSessionCount >= 5) &&
                    (Date().time >= previousDatePlusOneHour.time) && screenName.equals(
                        "HomeActivity",
                        ignoreCase = true,
                    )
                ) {
                    resetIntermediateSessions(context)
                    incrementOverallRatingShows(context)
                    showInAppReview(activity, context)
                    Analytics.logEvent("MXRatingActionFlowShortTerm")
                } else if (hasSeenInitialRating && intermediateSessions >= 2) {
                    if (!stepTwoHasBeenSeen) {
                        if (!hasActionedIAPRating) {
                            if (screenName.equals("subscription", ignoreCase = true)) {
                                Analytics.logEvent("MXRatingActionFlowInAppPurchase")
                                resetIntermediateSessions(context)
                                incrementOverallRatingShows(context)
                                showInAppReview(activity, context)
                            }
                        }
                        // This holds whenever the screen name is RoutePlannerSelectFragment,
                        // whatever hasDismissedIAPRating holds, and it can fire in the same call
                        // as the subscription branch only if both names match, which they never
                        // do.
                        if ((hasActionedIAPRating && screenName.equals(
                                "RoutePlannerSelectFragment",
                                ignoreCase = true,
                            )) ||
                            screenName.equals(
                                "RoutePlannerSelectFragment",
                                ignoreCase = true,
                            )
                        ) {
                            Analytics.logEvent("MXRatingActionFlowRoutePlan")
                            resetIntermediateSessions(context)
                            // Marking step two seen sends later calls to the else branch below;
                            // hasDismissedIAPRating is cleared so the subscription prompt can fire
                            // again there.
                            val sharedPreferencesEditor =
                                context.getSharedPreferences(
                                    "AppRatingPreferences",
                                    Context.MODE_PRIVATE,
                                ).edit()
                            sharedPreferencesEditor.putBoolean("stepTwoHasBeenSeen", true)
                            sharedPreferencesEditor.apply()
                            incrementOverallRatingShows(context)
                            // now re-triggering the prompt, reset hasActionedIAPRating value here
                            val ratingPromptSharedPreferencesEditor =
                                context.getSharedPreferences(
                                    "AppRatingPreferences",
                                    Context.MODE_PRIVATE,
                                ).edit()
                            ratingPromptSharedPreferencesEditor.putBoolean(
                                "hasDismissedIAPRating",
                                false,
                            )
                            ratingPromptSharedPreferencesEditor.apply()
                            showInAppReview(activity, context)
                        }
                    } else {
                        // HAS SEEN THE IN APP PRC; STEP TWO HAS BEEN SEEN
                        if (!hasActionedIAPRating && screenName.equals(
                                "subscription",
                                ignoreCase = true,
                            )
                        ) {
                            Analytics.logEvent("MXRatingActionFlowInAppPurchase")
                            resetIntermediateSessions(context)
                            incrementOverallRatingShows(context)
                            showInAppReview(activity, context)
                        }

                        // The favourites prompt is offered only when the user has at least one
                        // saved favourite; the subscription prompt above does not depend on this.
                        val favStops = FavouriteManager.loadFavourites(context)
                        // ONLY SHOW THE RATING PROMPT HERE IF THERE ARE FAV STOPS
                        if (favStops.size != 0) {
                            // As in the route planner branch, this holds whenever the screen name
                            // is FavouritesFragment.
                            if ((
                                    hasActionedIAPRating &&
                                        screenName.equals(
                                            "FavouritesFragment",
                                            ignoreCase =
                                                true,
                                        )
                                    ) ||
                                screenName.equals("FavouritesFragment", ignoreCase = true)
                            ) {
                                Analytics.logEvent("MXRatingActionFlowFavourite")
                                val sharedPreferencesEditor =
                                    context.getSharedPreferences(
                                        "AppRatingPreferences",
                                        Context.MODE_PRIVATE,
                                    ).edit()
                                sharedPreferencesEditor.putBoolean("stepTwoHasBeenSeen", true)
                                sharedPreferencesEditor.apply()
                                incrementOverallRatingShows(context)
                                val ratingPromptSharedPreferencesEditor =
                                    context.getSharedPreferences(
                                        "AppRatingPreferences",
                                        Context.MODE_PRIVATE,
                                    ).edit()
                                ratingPromptSharedPreferencesEditor.putBoolean(
                                    "hasDismissedIAPRating",
                                    false,
                                )
                                ratingPromptSharedPreferencesEditor.apply()

                                showInAppReview(activity, context)
                                // mark the entire flow as completed
                                val ratingPromptSharedPreferencesEditor2 =
                                    sharedPrefs.edit()
                                // Once hasSeenFullRatingFlow is true, isEligibleForRatingPrompt is
                                // false on every later call, so no further prompt is shown.
                                ratingPromptSharedPreferencesEditor2.putBoolean(
                                    "hasSeenFullRatingFlow",
                                    true,
                                )
                                ratingPromptSharedPreferencesEditor2.apply()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the initial prompt as seen before asking the Play review API, so the flag is set even
     * if the request below throws.
     */
    fun showInAppReview(activity: Activity, context: Context) {
        Analytics.logEvent("MXRatingPromptShown")
        val ratingPromptSharedPreferencesEditor =
            context.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE).edit()
        ratingPromptSharedPreferencesEditor.putBoolean("hasSeenInitialRating", true)
        ratingPromptSharedPreferencesEditor.apply()
        try {
            val reviewManager = ReviewManagerFactory.create(context)
            val request = reviewManager.requestReviewFlow()
            // requestReviewFlow completes asynchronously, so the listener receives the ReviewInfo
            // result later on its callback.
            request.addOnCompleteListener(
                MultiCallback(
                    14,
                    reviewManager,
                    activity,
                ) as OnCompleteListener<ReviewInfo>,
            )
        } catch (e: Exception) {
            // A failure here only stops this prompt; the counters and flags written by the caller
            // stay as they are.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Takes effect on the next buildUrl call; URLs built earlier keep their old host.
     */
    @JvmStatic
    fun useProductionUrls() {
        baseUrlType = BaseUrlHelper.BaseUrlType.PRODUCTION
    }

    @JvmStatic
    fun useStagingUrls() {
        baseUrlType = BaseUrlHelper.BaseUrlType.STAGING
    }

    /**
     * Writes the string as UTF-8 bytes, flushes, and always closes the stream, even when the write
     * fails, so the caller must not reuse output afterwards.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun writeStringToStream(output: FileOutputStream, json: String) {
        try {
            output.write(json.toByteArray())
            output.flush()
        } finally {
            output.close()
        }
    }

    /**
     * Builds a Balloon tooltip with a top arrow centred on the anchor, 10dp arrow and 8dp corners
     * in dp converted with system display metrics. Returns null for a null context, null text, or
     * any exception while building or adjusting its window.
     */
    @JvmStatic
    fun createTooltipBalloon(
        context: Context?,
        lifecycleOwner: LifecycleOwner?,
        tooltipText: String?,
        duration: Long,
    ): Balloon? {
        if (context === null) return null

        val balloon: Balloon? =
            try {
                // A null tooltipText skips the builder entirely and leaves balloon null.
                tooltipText?.let {
                    val builder: Balloon.Builder = Balloon.Builder(context).apply {
                        width = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            Int.MIN_VALUE.toFloat(),
                            Resources.getSystem().displayMetrics,
                        ).roundToInt()
                        height = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            Int.MIN_VALUE.toFloat(),
                            Resources.getSystem().displayMetrics,
                        ).roundToInt()
                        text = it
                        textColor = ContextCompat.getColor(context, R.color.text_onBackgroundNight)
                        arrowPositionRules = ArrowPositionRules.ALIGN_ANCHOR
                        arrowSize = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            Resources.getSystem().displayMetrics,
                        ).roundToInt()
                        arrowPosition = 0.5f
                        setArrowOrientation(ArrowOrientation.TOP)
                        cornerRadius = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            Resources.getSystem().displayMetrics,
                        )
                        backgroundColor = ContextCompat.getColor(context, R.color.flowItemTextColor)
                        balloonAnimation = BalloonAnimation.OVERSHOOT
                        // Tying the balloon to the lifecycle owner lets it be dismissed with that
                        // owner's lifecycle.
                        this.lifecycleOwner = lifecycleOwner
                        // The balloon dismisses itself after this many milliseconds.
                        autoDismissDuration = duration
                    }
                    builder.build()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        balloon?.let {
            // These changes apply to the popup window that holds the balloon body, after the
            // builder has produced it.
            val peekView: PopupWindow? = it.bodyWindow
            try {
                if (peekView !== null) {
                    peekView.setTouchInterceptor(BalloonTouchListener(it, 4))
                }
                // A non-focusable popup does not take focus from the window underneath it.
                peekView?.isFocusable = false
                peekView!!.width = Int.MIN_VALUE
                peekView.height = Int.MIN_VALUE
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return balloon
    }

    /**
     * Reads NumberAppUses from AppRatingPreferences, 0 when unset; maybeShowRatingPrompt compares
     * it with the pause counter.
     */
    @JvmStatic
    fun getAppUses(context: Context): Long {
        val prefs = context.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE)
        return prefs.getLong("NumberAppUses", 0)
    }

    /**
     * Scales by densityDpi over 160 using the system's display metrics rather than a context's;
     * e.g. at 480 dpi, 10dp gives 30px.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Float {
        val metrics = Resources.getSystem().displayMetrics
        return dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
    }

    /**
     * Overwrites SelectCount in JourneyPlanPreferences; it does not add to an earlier value.
     */
    @JvmStatic
    fun setJourneySelectCount(context: Context, selectCount: Int) {
        val sharedPrefs = context.getSharedPreferences("JourneyPlanPreferences", Context.MODE_PRIVATE)
        val toInt: Int = selectCount
        val sharedPreferencesEditor = sharedPrefs.edit()
        sharedPreferencesEditor.putInt("SelectCount", toInt)
        sharedPreferencesEditor.apply()
    }

    /**
     * Zeroes the intermediate session count, which the later rating stages need to reach 2 again
     * before another prompt.
     */
    fun resetIntermediateSessions(context: Context) {
        val sharedPreferencesEditor =
            context.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE).edit()
        sharedPreferencesEditor.putInt("numberIntermediateSessions", 0)
        sharedPreferencesEditor.apply()
    }

    /**
     * Increments the stored show count but never past 3: 2 becomes 3, and 3 stays 3. That cap
     * matches the fewer-than-3 rule in maybeShowRatingPrompt.
     */
    fun incrementOverallRatingShows(context: Context) {
        val sharedPref = context.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE)
        val sharedPreferencesEditor =
            sharedPref.edit()
        val overallRatingShows = sharedPref.getInt("numberOverallRatingShows", 0)
        val toInt: Int = if (overallRatingShows < 3) overallRatingShows + 1 else overallRatingShows
        sharedPreferencesEditor.putInt("numberOverallRatingShows", toInt)
        sharedPreferencesEditor.apply()
    }

    /**
     * Chooses the densest tile resolution that the screen density justifies and the map config
     * offers, falling back to HIGH, and stores the choice in tileResolution.
     */
    @JvmStatic
    fun selectTileResolution(resources: Resources, mapConfig: MapConfig?): Utils.TileResolution {
        val cachedResolution = tileResolution
        // The cached value is reused only when a config is given and still has a key for it;
        // otherwise the choice is made again from HIGH.
        if (cachedResolution != null && mapConfig != null && mapConfig.config.has(cachedResolution.toString())) {
            return cachedResolution
        }
        tileResolution = Utils.TileResolution.HIGH
        val densityDpi = resources.displayMetrics.densityDpi
        if (mapConfig == null) {
            return tileResolution!!
        }
        val config = mapConfig.config
        // Above xhigh (320 dpi) prefers XXHIGH if offered, e.g. 480 dpi; at exactly 320 dpi this
        // branch is skipped.
        if ((densityDpi > DisplayMetrics.DENSITY_XHIGH) && config.has(Utils.TileResolution.XXHIGH.toString())) {
            logDebug("scale", "XX")
            tileResolution = Utils.TileResolution.XXHIGH
            return tileResolution!!
        }
        // At 320 dpi or above, falls back to XHIGH when offered and XXHIGH was not taken; at 240
        // dpi the result stays HIGH.
        if ((densityDpi >= DisplayMetrics.DENSITY_XHIGH) && config.has(Utils.TileResolution.XHIGH.toString())) {
            logDebug("scale", "X")
            tileResolution = Utils.TileResolution.XHIGH
        }
        return tileResolution!!
    }

    /**
     * Parses with the HH:mm pattern and reformats with h:mm aa, e.g. 14:30 becomes 2:30 PM, with
     * the AM/PM text taken from the default locale. An unparsable input returns an empty string.
     */
    @JvmStatic
    fun convertTime24To12(time: String): String {
        val displayFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val parseFormat: DateFormat = SimpleDateFormat("h:mm aa", Locale.getDefault())
        return try {
            parseFormat.format(displayFormat.parse(time)!!).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Uppercases only the first character using the default locale and leaves the rest untouched,
     * e.g. tube becomes Tube; null and empty strings are returned as given.
     */
    fun capitalizeFirstLetter(text: String?): String? {
        return if (text != null && text.isNotEmpty()) {
            text.substring(0, 1).uppercase(Locale.getDefault()) + text.substring(1)
        } else {
            text
        }
    }

    /**
     * Formats the time of day as HH:mm, or an empty string without a date.
     */
    @JvmStatic
    fun formatTime(date: Date?): String {
        if (date == null) {
            return ""
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Pads single digits so 9:05 becomes 09:05; the hour comes from a 24-hour field in the
        // default time zone.
        val hourText = if (hour < 10) "0$hour" else "" + hour
        val minute = calendar.get(Calendar.MINUTE)
        return hourText + ":" + (if (minute < 10) "0$minute" else "" + minute)
    }

    @JvmStatic
    fun isInBerlin(lat: Double, lng: Double): Boolean {
        if (cachedCoordinates.size == 2) {
            return true
        }

        val minLatitude = 52.3674552
        val maxLatitude = 52.5996782
        val minLongitude = 12.9363463
        val maxLongitude = 13.6085378

        // The bounds are strict, so a point lying exactly on any edge counts as outside.
        return lat < maxLatitude && lat > minLatitude && lng < maxLongitude && lng > minLongitude
    }

    /**
     * Wraps getLineBitmap with the context's resources so the bitmap's declared density is
     * honoured when the drawable sizes itself.
     */
    @JvmStatic
    fun getLineBitmapDrawable(context: Context, line: Line?): BitmapDrawable? {
        if (line == null) {
            return null
        }
        return BitmapDrawable(context.resources, getLineBitmap(context, line))
    }

    @JvmStatic
    fun getLineBitmap(context: Context, line: Line?): Bitmap? {
        if (line == null) {
            return null
        }
        // Declaring the bitmap as 240 dpi makes a BitmapDrawable scale it for the screen, e.g. a
        // 100px-wide bitmap gets an intrinsic width of 200 on a 480 dpi display.
        return loadAssetBitmap(
            context,
            "images/line_icons/Line-Icon_" + line.id + "@2x.png",
        )!!.apply { density = DisplayMetrics.DENSITY_HIGH }
    }

    /**
     * Normalises line breaks in the text, then replaces each [name] with an inline icon for the
     * line of that name, first from the line repository and then straight from assets. A literal
     * null text is returned without changes.
     */
    @JvmStatic
    fun buildLineIconText(context: Context, markdownString: String?): SpannableString {
        if (markdownString == null || markdownString.equals("null", ignoreCase = true)) {
            return SpannableString(markdownString)
        }
        // Fix content specific markdown syntax for tabbed/dotted lines
        // that would otherwise render them as part of the previous line
        val pattern: Pattern = Pattern.compile("(\r\n?|\n)[ \t]")
        // A line break followed by a space, tab or dot becomes a plain CRLF with that character
        // removed, e.g. A, newline, tab, [x] becomes A, CRLF, [x]; then leading and trailing
        // spaces and control characters are trimmed.
        val markdownParsed = markdownString
            .replace(pattern.toRegex(), "\r\n")
            .replace(Regex("(\r\n?|\n)\\."), "\r\n")
            .trim { it <= ' ' }

        val spannableSettings = SpannableString(markdownParsed)

        // Replace every [name] with the matching line icon
        var startIndex = markdownParsed.indexOf("[")
        // An opening bracket with no closing bracket after it is left as plain text; the loop
        // still moves on to the next opening bracket.
        while (startIndex >= 0) {
            val endIndex = markdownParsed.indexOf("]", startIndex)
            if (endIndex != -1) {
                val intensifierName = markdownParsed.substring(startIndex + 1, endIndex)

                // USE MODELS TO GENERATE BITMAPS
                val line: Line? =
                    LineRepositoryProvider.getLineRepository().getLineIgnoreCase(intensifierName)
                if (line != null) {
                    try {
                        // Create a new ImageSpan with the line icon
                        val drawable: Drawable = getLineBitmapDrawable(context, line)!!
                        // Icons are fixed at 56 by 56 pixels regardless of text size or screen
                        // density.
                        drawable.setBounds(0, 0, 56, 56)
                        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)

                        // The span covers the whole bracketed token, brackets included, so the
                        // name text is hidden behind the icon.
                        spannableSettings.setSpan(
                            imageSpan,
                            startIndex,
                            endIndex + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    // Intensifier not found in lines in memory, try drawing from assets..
                    try {
                        val d = loadAssetBitmap(
                            context,
                            "images/line_icons/Line-Icon_$intensifierName@2x.png",
                        )
                        // A name with no matching asset fails this assertion; the exception is
                        // caught below and the bracketed text stays visible.
                        d!!.setDensity(DisplayMetrics.DENSITY_HIGH)
                        val drawable: Drawable = BitmapDrawable(context.resources, d)
                        drawable.setBounds(0, 0, 56, 56)
                        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                        spannableSettings.setSpan(
                            imageSpan,
                            startIndex,
                            endIndex + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            // Searching from one past the current bracket means a bracket inside an earlier token
            // starts a new token too.
            startIndex = markdownParsed.indexOf("[", startIndex + 1)
        }
        return spannableSettings
    }

    /**
     * Prefixing each line id with "line_" to match with repository. e.g.
     *  waterloo_and_city -> line_waterloo_and_city
     *  picadilly -> line_picadilly
     */
    @JvmStatic
    fun prefixLineIds(ids: java.util.ArrayList<String>) {
        // Rewrites the list in place: lowercase, spaces to underscores, then & to and, e.g.
        // Waterloo & City becomes waterloo_&_city and then line_waterloo_and_city.
        for (i in 0 until ids.size) {
            ids[i] = "line_" + ids[i].lowercase(Locale.getDefault()).replace(" ", "_").replace("&", "and")
        }
    }

    /**
     * Only the negative button is set, labelled from the no string, and with a null listener it
     * simply dismisses; callers add the positive button and show the dialog themselves.
     */
    @JvmStatic
    fun buildAlertDialog(activity: Activity, title: String, message: String):
        MaterialAlertDialogBuilder {
        val builder = MaterialAlertDialogBuilder(
            activity, R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog,
        )
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setNegativeButton(
            activity.getString(R.string.no),
            null,
        )
        return builder
    }

    /**
     * Builds base?cid=<customer id>&rid=<path>, adds &extraParams when non-empty, then urlSuffix;
     * e.g. path stops with extra lat=1 gives base?cid=…&rid=stops&lat=1 followed by the suffix.
     */
    @JvmStatic
    fun buildUrl(context: Context, path: String, extraParams: String?): String {
        var baseUrl: String = context.getString(R.string.api_base_url)

        if (baseUrlType === BaseUrlHelper.BaseUrlType.STAGING) {
            // Staging changes only the host prefix of the base URL; the rest of the URL is built
            // the same way.
            baseUrl = baseUrl.replace("sps.", "sps-stg.")
        }

        var url = "$baseUrl?cid=" + context.getString(R.string.jsonly_config_customer_id) +
            "&rid=$path"

        if (extraParams != null && extraParams.isNotEmpty()) {
            url += "&$extraParams"
        }

        url += urlSuffix

        return url
    }

    /**
     * Appends the session_id string and urlSuffix right after the URL that buildUrl returns for
     * push_register with no extra parameters.
     */
    fun buildPushRegisterUrl(context: Context): String {
        return buildUrl(context, "push_register", null) +
            context.getString(R.string.session_id) + urlSuffix
    }

    /**
     * Bolds passed in string.
     *
     * @param text the string to be bolded
     * @return formatted string
     */
    @JvmStatic
    fun boldText(text: String): SpannableString {
        val spannedText = SpannableString(text)
        spannedText.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            spannedText.length,
            0,
        )
        return spannedText
    }

    /**
     * Walks a slash-separated path of nested objects and returns the array at the last section. A
     * null receiver or a missing intermediate object gives an empty array, while a missing or
     * non-array last section gives null, so callers must handle both.
     */
    fun JSONObject?.getJsonArrayAtPath(path: String): JSONArray? {
        // split the path on each "/" char
        var pathSections = path.split("/".toRegex())

        // remove any trailing empty sections
        val lastIndex = pathSections.indexOfLast { it.isNotEmpty() }
        // Trailing empty sections are dropped, so lines/ behaves like lines; an empty path leaves
        // no sections and returns an empty array.
        pathSections = if (lastIndex >= 0) pathSections.take(lastIndex + 1) else emptyList()
        val pathArray = pathSections.toTypedArray()
        var tempObject: JSONObject? = this

        pathArray.forEachIndexed { index, section ->
            // if there is no object at this point skip to the empty result
            if (tempObject == null) return@forEachIndexed
            // Example: routes/lines reads the object routes, then returns optJSONArray of lines
            // from it.
            if (index == pathArray.size - 1) {
                // get the array at the last section
                return tempObject!!.optJSONArray(section)
            } else {
                // Get the next object in the path if there are more sections
                tempObject = tempObject!!.optJSONObject(section)
            }
        }
        return JSONArray()
    }

    /**
     * Reads with the platform default charset and joins lines with no separators, so a, newline, b
     * comes back as ab; the stream is closed even when reading fails.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readStream(inputStream: InputStream): String {
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        try {
            var receiveString = bufferedReader.readLine()
            val stringBuilder = StringBuilder()
            while (receiveString != null) {
                stringBuilder.append(receiveString)
                receiveString = bufferedReader.readLine()
            }
            val json = stringBuilder.toString()
            return json
        } finally {
            bufferedReader.close()
            inputStreamReader.close()
            inputStream.close()
        }
    }

    /**
     * The mode must equal overground exactly; unlike setLineVisibility the check here is
     * case-sensitive, so any other spelling gets a plain ColorDrawable.
     */
    @JvmStatic
    fun getLineDrawable(line: Line): Drawable {
        return if (line.mode.equals("overground")) TripleBarDrawable(line.color) else ColorDrawable(
            line.color,
        )
    }

    /**
     * SRC_ATOP paints the colour only where the icon is opaque, keeping its shape and alpha.
     */
    @JvmStatic
    fun tintDrawable(context: Context, drawableId: Int, colorId: Int): Drawable {
        val colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(
                context,
                colorId,
            ),
            PorterDuff.Mode.SRC_ATOP,
        )
        // mutate gives this drawable its own state, so the colour filter does not reach other
        // drawables loaded from the same resource.
        val icon = ContextCompat.getDrawable(context, drawableId)!!.mutate()
        icon.colorFilter = colorFilter
        return icon
    }

    /**
     * The drawable must have an intrinsic size; one reporting -1, such as a plain colour drawable,
     * makes createBitmap throw.
     */
    @JvmStatic
    fun drawableToBitmap(context: Context, @DrawableRes drawableResId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableResId)!!

        // Create a bitmap with the same dimensions as the drawable
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888,
        )

        // Draw the drawable onto the bitmap
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Sort a list of line ids using Line object's defined sort order
     */
    fun sortLineIds(lineIdsUnsorted: ArrayList<String>): List<String> {
        // The repository's lines are copied into a list first; duplicate ids are then merged by
        // MinLineOperator when the id map is built, and ids in the input keep their duplicates in
        // the result.
        val repo = LineRepositoryProvider.getLineRepository()
        val allLines = ArrayList<Line>()
        for (line in repo.lines) {
            allLines.add(line)
        }

        // Map of line id to line for lookup-optimised sorting
        val lineMap: Map<String, Line> = allLines.stream().collect(
            Collectors.toMap<Line, String, Line>(
                { it.id },
                { it },
                MinLineOperator() as BinaryOperator<Line>,
            ),
        )

        // Ids without a known line are filtered out before sorting
        return lineIdsUnsorted.stream().map { id -> lineMap[id] }
            .filter(NonNullLinePredicate())
            .sorted(Comparator.comparingInt(LineSortKey(3)))
            .map { line -> line!!.id }
            .collect(Collectors.toList())
    }

    /**
     * Draws a 36dp square marker: a filled circle, then either a centred text label or an arrow
     * image, plus an outer triangle rotated to the heading when heading is 0 or more. A heading of
     * -1 or less means no heading.
     */
    @JvmStatic
    fun createMarkerBitmap(
        context: Context,
        heading: Int,
        textLabel: String?,
    ): Bitmap { // Some text drawn onto a bitmap
        // Rounds 36dp to pixels; at density 3 this gives 108, so the bitmap is 108 by 108.
        val dpToPx =
            (36 * context.resources.displayMetrics.density + 0.5f).toInt()
        val bitmap = Bitmap.createBitmap(dpToPx, dpToPx, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val circlePaint = Paint()
        val paint = Paint()
        val paint2 = Paint()

        val centrePx = canvas.width / 2
        // One third of the size minus one pixel, e.g. 108 / 3 - 1 = 35, which leaves room outside
        // the circle for the heading triangle.
        val radiusPx = dpToPx / 3 - 1

        circlePaint.setColor(context.getColor(R.color.scheme_text_other))
        circlePaint.alpha = 255
        circlePaint.isAntiAlias = true
        canvas.drawCircle(
            centrePx.toFloat(),
            centrePx.toFloat(),
            radiusPx.toFloat(),
            circlePaint,
        )

        // Both an empty label and the literal text null fall back to the arrow image.
        if (!textLabel.isNullOrEmpty() && textLabel != "null") {
            paint.setColor(
                MaterialColors.getColor(
                    context,
                    R.attr.colorOnPrimary,
                    Color.BLACK,
                ),
            )
            paint.textAlign = Paint.Align.CENTER
            paint.isAntiAlias = true
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // A single character is drawn at 1.5 times the radius, e.g. 52.5px at radius 35, and
            // longer labels at the radius itself.
            if (textLabel.length == 1) {
                paint.textSize = (radiusPx * 1.5).toFloat()
            } else {
                paint.textSize = radiusPx.toFloat()
            }
            val xPos = canvas.width / 2
            // Subtracting half of descent plus ascent, where ascent is negative, moves the
            // baseline so the glyphs sit vertically centred on the circle.
            val yPos = (canvas.height / 2 - (paint.descent() + paint.ascent()) / 2).toInt()
            canvas.drawText(textLabel, xPos.toFloat(), yPos.toFloat(), paint)
        } else {
            val arrowBitmap = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.off_white_location_marker_arrow,
            )
            canvas.drawColor(Color.TRANSPARENT)
            val src = Rect(0, 0, arrowBitmap.width, arrowBitmap.height)
            val dest: Rect =
                if (heading > -1) {
                    // With a heading the arrow image is shrunk to the circle's square, e.g. (108 -
                    // 70) / 2 = 19 gives a margin of 19px on each side; without one it fills the
                    // whole bitmap.
                    val radiusMarginPx = (dpToPx - radiusPx * 2) / 2
                    Rect(
                        radiusMarginPx,
                        radiusMarginPx,
                        canvas.width - radiusMarginPx,
                        canvas.height - radiusMarginPx,
                    )
                } else {
                    Rect(0, 0, canvas.width, canvas.height)
                }
            canvas.drawBitmap(arrowBitmap, src, dest, null)
        }

        // Draw a triangular arrow outside the circle pointing towards the heading
        if (heading > -1) {
            // The triangle is filled with the circle's paint, so it matches the circle's colour.
            val path = Path()
            // The triangle's base sits 1dp outside the circle, e.g. 3 + 35 = 38px from the centre
            // at density 3.
            val arrowDistancePx =
                (1f * context.resources.displayMetrics.density + 0.5f).toInt() + radiusPx
            // Subtracting 90 turns a compass heading into a screen angle: heading 0 becomes -90
            // degrees and points up, heading 90 points right, and 180 points down because screen y
            // grows downwards.
            val degrees: Float = (heading - 90).toFloat() // Math: 0 degrees = x-axis = east
            val radians = Math.toRadians(degrees.toDouble()).toFloat()
            path.fillType = Path.FillType.EVEN_ODD
            val arrowSizePx =
                (7 * context.resources.displayMetrics.density + 0.5f).toInt()

            // Integer division applies here: an arrow size of 21 gives 10 * 10 = 100, so the tip
            // lies sqrt(200), about 14.14px, beyond the base.
            val baseSquaredDistance = arrowSizePx / 2 * (arrowSizePx / 2)
            val distanceMoveTowardsArrow =
                sqrt((baseSquaredDistance + baseSquaredDistance).toDouble())
                    .toFloat()
            val centre = centrePx.toFloat()
            // The unrotated triangle points along the x axis: base at 92 with ends 10.5px above
            // and below the centre, tip near 106 in a 108px bitmap.
            val baseX = (arrowDistancePx + centrePx).toFloat()
            val halfArrowSize = arrowSizePx / 2.0f
            val baseTopY = centre + halfArrowSize
            val baseBottomY = centre - halfArrowSize

            // Offsets of the unrotated points from the centre
            val tipDx = (distanceMoveTowardsArrow + baseX - centre).toDouble()
            val tipDy = (centre - centre).toDouble()
            val baseDx = (baseX - centre).toDouble()
            val baseTopDy = (baseTopY - centre).toDouble()
            val baseBottomDy = (baseBottomY - centre).toDouble()
            // Each point is rotated about the bitmap centre by this angle; the tip's y offset is
            // always 0, so its position reduces to cos and sin of the angle times its distance.
            val angle = radians.toDouble()

            // Rotate the coordinates using the heading value (in radians) to create new coordinates
            // cos(t)⋅(x−p1)−sin(t)⋅(y−p2)+p1	sin(t)⋅(x−p1)+cos(t)⋅(y−p2)+p2
            val x = (cos(angle) * tipDx - sin(angle) * tipDy + centrePx).toFloat()
            val y = (sin(angle) * tipDx + cos(angle) * tipDy + centrePx).toFloat()
            val x1 = (cos(angle) * baseDx - sin(angle) * baseTopDy + centrePx).toFloat()
            val y1 = (sin(angle) * baseDx + cos(angle) * baseTopDy + centrePx).toFloat()
            val x2 = (cos(angle) * baseDx - sin(angle) * baseBottomDy + centrePx).toFloat()
            val y2 = (sin(angle) * baseDx + cos(angle) * baseBottomDy + centrePx).toFloat()

            // Set points
            path.moveTo(x, y)
            path.lineTo(x1, y1)
            path.lineTo(x2, y2)
            path.lineTo(x, y)

            // Draw the path
            canvas.drawPath(path, circlePaint)
        }

        return bitmap
    }

    @JvmStatic
    fun getUserAgent(): String {
        val userString =
            "berlin 4.1.3(88) " + System.getProperty("http.agent") + " OkHttp4.12.0"

        // Keep printable ASCII only
        val stringBuilder = StringBuilder()
        // Only character codes 32 to 126 are kept, which drops tabs, line breaks and any non-ASCII
        // letters from the system agent; a missing http.agent property appears as the text null.
        userString.forEach { c ->
            if (c.code in 32..126) {
                stringBuilder.append(c)
            }
        }
        return stringBuilder.toString()
    }

    // The names the rest of the app calls these helpers by.

    @JvmField
    var appOpenAdBlocked = false
    @JvmField
    var deepLinkHandled = false
    @JvmField
    var pendingStation: Any? = null

    /**
     * Same as logDebug: nothing is written while loggingEnabled is false.
     */
    @JvmStatic
    fun log(tag: String, message: String) = logDebug(tag, message)

    @JvmStatic
    fun capitalise(text: String?): String? = capitalizeFirstLetter(text)

    /**
     * createBalloon and createTooltip build the same balloon and both return null on the same
     * inputs.
     */
    @JvmStatic
    fun createBalloon(context: Context?, lifecycleOwner: LifecycleOwner?, tooltipText: String?, duration: Long): Balloon? =
        createTooltipBalloon(context, lifecycleOwner, tooltipText, duration)

    @JvmStatic
    fun createTooltip(context: Context?, lifecycleOwner: LifecycleOwner?, tooltipText: String?, duration: Long): Balloon? =
        createTooltipBalloon(context, lifecycleOwner, tooltipText, duration)

    @JvmStatic
    fun isTooltipShown(context: Context?, tooltip: Tooltips.Tooltip): Boolean = isTooltipSeen(context, tooltip)

    @JvmStatic
    fun setTooltipShown(context: Context?, tooltip: Tooltips.Tooltip) = markTooltipSeen(context, tooltip)

    /**
     * Both network aliases answer from isNetworkConnected, including false for a null context.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = isNetworkConnected(context)

    @JvmStatic
    fun isConnectingToInternet(context: Context?): Boolean = isNetworkConnected(context)

    /**
     * isPremium and isSubscribed both report any purchase, not just the ads-only one.
     */
    @JvmStatic
    fun isPremium(): Boolean = hasPremiumAccess()

    @JvmStatic
    fun isSubscribed(): Boolean = hasPremiumAccess()

    /** An ads-only purchase removes the ads. */
    @JvmStatic
    fun isAdFree(): Boolean = hasActiveSubscription()

    /** The screens call one of these on resume: phones stay in portrait. */
    @JvmStatic
    fun configureActivityWindow(activity: Activity?) = lockPortraitOnPhones(activity)

    /**
     * Tablets keep whatever orientation they had; none of these aliases clears a portrait lock set
     * earlier.
     */
    @JvmStatic
    fun prepareScreen(activity: Activity?) = lockPortraitOnPhones(activity)

    @JvmStatic
    fun refreshActivity(activity: Activity?) = lockPortraitOnPhones(activity)

    @JvmStatic
    fun refreshScreen(activity: Activity?) = lockPortraitOnPhones(activity)

    @JvmStatic
    fun trackActivityResume(activity: Activity?) = lockPortraitOnPhones(activity)

    @JvmStatic
    fun updateActivityState(activity: Activity?) = lockPortraitOnPhones(activity)

    @JvmStatic
    fun onActivityResumed(activity: Activity?) = lockPortraitOnPhones(activity)

    @JvmStatic
    fun applyScreenSettings(activity: Activity?) = lockPortraitOnPhones(activity)

    @JvmStatic
    fun recordLaunch(activity: Activity?) = lockPortraitOnPhones(activity)

    @JvmStatic
    fun lockOrientation(activity: Activity?) = lockPortraitOnPhones(activity)

    /**
     * Returns false when either animator or transition scaling has been switched off.
     */
    @JvmStatic
    fun useCustomAnimations(activity: FragmentActivity): Boolean = areAnimationsEnabled(activity)

    /** The rating prompt and the rest of the consumer flow can be switched off (debug menu). */
    @JvmStatic
    fun isPromptSuppressed(activity: Activity?): Boolean = activity == null || consumerFlowDisabled

    /**
     * Passes the activity's simple class name as the screen name, so only the name comparisons in
     * maybeShowRatingPrompt, such as HomeActivity, decide which stage can fire from here.
     */
    @JvmStatic
    fun showPrompt(activity: Activity?) {
        if (activity != null) maybeShowRatingPrompt(activity, activity, activity.javaClass.simpleName)
    }

    @JvmStatic
    fun getSessionCount(context: Context): Long = getAppUses(context)

    @JvmStatic
    fun getServerUrl(context: Context, path: String, extraParams: String?): String = buildUrl(context, path, extraParams)

    @JvmStatic
    fun getRegisterUrl(context: Context): String = buildPushRegisterUrl(context)

    @JvmStatic
    fun canHandleUrl(packageManager: PackageManager, url: String): Boolean = isIntentResolvable(packageManager, url)

    /**
     * A null context is ignored instead of failing.
     */
    @JvmStatic
    fun openUrl(context: Context?, url: String) {
        if (context != null) launchUrl(context, url)
    }

    @JvmStatic
    fun isAppInstalled(context: Context?, packageName: String): Boolean = isPackageInstalled(context, packageName)

    @JvmStatic
    fun launchApp(activity: FragmentActivity?, packageName: String, intentAction: String?, intentData: String?) =
        launchExternalAppIntent(activity, packageName, intentAction, intentData)

    /**
     * A null context is ignored; otherwise a failure to find an email app ends in a toast.
     */
    @JvmStatic
    fun sendEmail(context: Context?, emailAddress: String, subject: String, bodyText: String) {
        if (context != null) sendFeedbackEmail(context, emailAddress, subject, bodyText)
    }

    /**
     * Hides the soft keyboard through the focused view's window token; with no activity or no
     * focused view it returns early.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        val view = activity?.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Debug builds; this is a release build. */
    @JvmStatic
    fun isDebugDevice(): Boolean = BuildFlags.debug

    /** Firebase Test Lab runs; this build is never run there. */
    @JvmStatic
    fun isTestLab(): Boolean = false

    /** The pseudonymous id the support email quotes: the push registration token. */
    @JvmStatic
    fun getUserId(): String = PushManager.getInstance().token ?: ""
}
