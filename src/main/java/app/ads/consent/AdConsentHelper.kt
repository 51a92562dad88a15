/*
 * Works out an ad configuration from the IAB TCF consent values in the default SharedPreferences,
 * clears the stored TC string, and keeps per-day counters in a separate preferences file. It also
 * builds API 29 typefaces: createTypeface turns each font-result array into a FontFamily through
 * buildFontFamily, then picks a style with findBestFont and styleDistance. The class implements
 * many single-method interfaces at once, mostly with empty or pass-through bodies. Only apply and
 * toString change with the kind value given at construction.
 */
package app.ads.consent

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import androidx.core.provider.FontsContractCompat.FontInfo as FontResult
import app.consent.AdLog
import app.analytics.Analytics
import compression.CompressedFileHandler
import factory.Producer
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration
import androidx.sqlite.db.SupportSQLiteOpenHelper as OpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper.Factory as OpenHelperFactory
import mapping.Mapper
import listeners.Listener
import androidx.preference.Preference.SummaryProvider

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.graphics.fonts.FontStyle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import com.google.android.datatransport.Transformer
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.OnAdInspectorClosedListener
import com.google.android.gms.internal.play_billing.zzlk
import com.melvovio.advertising.ConsentDetector.AdConfiguration
import com.melvovio.advertising.adlogs.AdLogger

import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The kind value picks the behaviour of apply and toString: 4 means identity, 3 only changes the
 * name, and any other value takes the default branch.
 */
open class AdConsentHelper(@JvmField val kind: Int) : OnAdInspectorClosedListener, Action, Function<Any, Any>,
    Predicate<Any>, Producer, Callback, BitmapPool, OpenHelperFactory, Transformer<Any, Any>, Mapper,
    Consumer<Disposable>, Listener, SummaryProvider<Preference>, CompressedFileHandler {

    /**
     * With no argument, kind is 2, so apply casts its input and toString falls back to the Object
     * form.
     */
    constructor() : this(2) {
        ConcurrentHashMap<Any, Any>()
    }

    companion object {
        var mainInstance: AdConsentHelper? = null
        @JvmField
        var secondInstance: AdConsentHelper? = null
        var thirdInstance: AdConsentHelper? = null

        @JvmStatic
        fun deleteTcfString(context: Context) {
            try {
                val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                AdLog.logDebug("c", "deleteTCFString called")
                AdLog.logDebug("c", "TCF String has been deleted as out of date")
                // apply() drops the key from the in-memory preferences at once and writes to disk
                // asynchronously.
                sharedPreferences.edit().remove("IABTCF_TCString").apply()
                Analytics.logEvent("Ads_consent_purge")
                AdLog.logToRemote("c", "Delete TCF String")
            } catch (e: Exception) {
                AdLog.logError("c", "TCF String date check failed: ${e.message}")
            }
        }

        /*
        Derives the ad configuration from the IAB TCF purpose consent and
        legitimate interest strings.
         */
        @JvmStatic
        fun readAdConfiguration(context: Context): AdConfiguration {
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            // A missing key, or a stored null, becomes ten '0' characters. In the TCF purpose
            // strings, index n holds purpose n+1.
            val adPurposes:String = sharedPreferences.getString("IABTCF_PurposeConsents", "0000000000") ?: "0000000000"
            val adLimits: String = sharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "0000000000") ?: "0000000000"
            sharedPreferences.getString("IABTCF_VendorConsents", "0")

            return when {
               // Strings shorter than ten characters return NONE before any index up to 9 is read,
               // so no out-of-range access can happen.
               adPurposes.length < 10 || adLimits.length < 10 -> AdConfiguration.NONE
                else -> when {
                    // Consent to purposes 1, 3 and 4 gives ALL, purpose 1 alone gives
                    // NONPERSONALIZED, and anything else gives LIMITED.
                    adPurposes[0] == '1' && adPurposes[2] == '1' && adPurposes[3] == '1' -> AdConfiguration.ALL
                    adPurposes[0] == '1' -> AdConfiguration.NONPERSONALIZED
                    else -> AdConfiguration.LIMITED
                }.let { configuration ->
                    if ((adPurposes[1] != '1' && adLimits[1] != '1') ||
                        (adPurposes[6] != '1' && adLimits[6] != '1') ||
                        (adPurposes[8] != '1' && adLimits[8] != '1') ||
                        (adPurposes[9] != '1' && adLimits[9] != '1')
                    ) {
                        // Purposes 2, 7, 9 and 10 each need either consent or legitimate interest,
                        // and any one missing turns every tier into NONE. For example, consents
                        // 1011111111 with interests 0100000000 give ALL, while consents 1000000000
                        // with interests of all zeros give NONE.
                        AdLog.logToRemote("c", "Adconfig detected as NONE")
                        AdConfiguration.NONE
                    } else {
                        AdLog.logToRemote("c", "Adconfig detected as ${configuration.name}")
                        configuration
                    }
                }
            }
        }

        /**
         * Bit 1 of i asks for weight 700 instead of 400, and bit 2 asks for italic. The scan
         * starts from font 0 and keeps the lowest styleDistance, and the strict < means an earlier
         * font wins a tie. For example, i=3 against a 400 italic font (distance 3) and a 700
         * upright font (distance 2) picks the upright one.
         */
        fun findBestFont(fontFamily: FontFamily, i: Int): Font {
            val desiredWeight = if ((i and 1) != 0) 700 else 400
            val desiredItalic = if ((i and 2) != 0) FontStyle.FONT_SLANT_ITALIC else FontStyle.FONT_SLANT_UPRIGHT
            val desiredStyle = FontStyle(desiredWeight, desiredItalic)
            var bestFont: Font = fontFamily.getFont(0)
            var bestScore = styleDistance(desiredStyle, bestFont.style)
            var index = 1
            while (true) {
                if (index >= fontFamily.size) {
                    break
                }
                val f = fontFamily.getFont(index)
                val score: Int = styleDistance(desiredStyle, f.style)
                if (score < bestScore) {
                    bestScore = score
                    bestFont = f
                }
                index++
            }
            return bestFont
        }

        fun styleDistance(desired: FontStyle, current: FontStyle): Int {
            // A slant mismatch costs 2, and each full 100 of weight difference costs 1. Integer
            // division truncates, so a gap of 150 costs only 1.
            return (if (desired.slant == current.slant) 0 else 2) + (abs(desired.weight - current.weight) / 100)
        }

        @JvmStatic
        fun incrementDailyCount(context: Context?, countName: String?) : Int {
            try {
                if (context == null) return 0
                // The date comes from the default Calendar, so the counter resets at local
                // midnight.
                val c = Calendar.getInstance().time
                val sdf = SimpleDateFormat("yyyyMMdd")
                val date = sdf.format(c)
                val sharedPrefs = context.getSharedPreferences(
                    "DailyCounter", Context.MODE_PRIVATE
                )
                // The default "0" never matches an eight-digit date, so the first call for a name
                // resets the counter and returns 1.
                val storedDate = sharedPrefs.getString("${countName}Date", "0")
                val editor = sharedPrefs.edit()
                    if (date == storedDate) {
                        val newCount = sharedPrefs.getInt(countName, 0) + 1
                        editor.putInt(countName, newCount)
                        editor.apply()
                        return newCount
                    } else {
                        editor.putInt(countName, 1)
                        editor.putString("${countName}Date", date)
                        editor.apply()
                        return 1
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }
        }

        @JvmStatic
        fun configurationName(configuration: AdConfiguration): String =
            when(configuration) {
                AdConfiguration.ALL -> "FULL"
                AdConfiguration.NONE -> "LIMITED"
                AdConfiguration.NONPERSONALIZED -> "LIMITED"
                AdConfiguration.LIMITED -> "LIMITED"
                AdConfiguration.UNCLEAR -> "LIMITED"
                AdConfiguration.NOT_REQUIRED -> "NOT_REQUIRED"
            }
        /**
         * Opens each font result's URI read-only and builds a Font with its weight, slant and TTC
         * index. The first font that loads starts the family builder, and later fonts are added to
         * it. A null descriptor or an IOException skips that font, and the result is null if none
         * loaded. Other exceptions, such as one from addFont, leave this method and are caught in
         * createTypeface.
         */
        fun buildFontFamily(fonts: Array<FontResult>, resolver: ContentResolver): FontFamily? {
            var familyBuilder: FontFamily.Builder? = null
            for (fontResult in fonts) {
                try {
                    resolver.openFileDescriptor(fontResult.uri, "r", null).use { pfd ->
                        if (pfd == null) return@use
                        val font = Font.Builder(pfd)
                            .setWeight(fontResult.weight)
                            .setSlant(if (fontResult.isItalic) FontStyle.FONT_SLANT_ITALIC else FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(fontResult.ttcIndex)
                            .build()
                        // The var is assigned inside the use lambda, so it is copied to a val here
                        // to let the null check smart-cast.
                        val currentBuilder = familyBuilder
                        if (currentBuilder == null) {
                            familyBuilder = FontFamily.Builder(font)
                        } else {
                            currentBuilder.addFont(font)
                        }
                    }
                } catch (e: IOException) {
                    Log.w("TypefaceCompatApi29Impl", "Font load failed", e)
                }
            }
            val resultBuilder = familyBuilder
            return if (resultBuilder == null) {
                null
            } else {
                resultBuilder.build()
            }
        }

    }

    /**
     * Each element of fontLists must be an Array of font results. The first becomes the primary
     * family and must load, or the result is null. Later elements are added in order as fallbacks,
     * and those that fail are skipped. The style is taken from the primary family's closest font,
     * and any exception, including one from an empty list, is logged and returns null.
     */
    fun createTypeface(context: Context, fontLists: List<*>, style: Int): Typeface? {
        val contentResolver = context.contentResolver
        try {
            @Suppress("UNCHECKED_CAST")
            val family = buildFontFamily(fontLists[0] as Array<FontResult>, contentResolver) ?: return null
            val builder = Typeface.CustomFallbackBuilder(family)
            for (index in 1 until fontLists.size) {
                @Suppress("UNCHECKED_CAST")
                val fallback = buildFontFamily(fontLists[index] as Array<FontResult>, contentResolver)
                if (fallback != null) {
                    builder.addCustomFallback(fallback)
                }
            }
            return builder.setStyle(findBestFont(family, style).style).build()
        } catch (e: Exception) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e)
            return null
        }
    }

    /**
     * The shared ad log writer (AdLogger.instance creates it once, under a lock).
     */
    fun getAdLogger(): AdLogger = AdLogger.instance

    override fun onResult(code: Int, data: Serializable?) {}

    override fun accept(disposable: Disposable?) {}

    /**
     * Kind 4 returns the input unchanged. Every other kind casts the input to zzlk and returns
     * zzh(), so an input of another type throws ClassCastException.
     */
    override fun apply(value: Any): Any =
        when (kind) {
            4 -> value
            else -> (value as zzlk).zzh()
        }

    /**
     * This pool never reuses bitmaps: each request creates a new one.
     */
    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap =
        Bitmap.createBitmap(width, height, config)

    /**
     * Returns a new empty list on each call.
     */
    override fun produce(): Any = ArrayList<Any?>()

    /**
     * The bitmap's memory is freed at once, so the caller must not use it after put.
     */
    override fun put(bitmap: Bitmap) {
        bitmap.recycle()
    }

    /**
     * A preference that is not an EditTextPreference throws ClassCastException. Empty or null text
     * shows a string resource instead of a blank summary.
     */
    override fun provideSummary(preference: Preference): CharSequence? {
        val editTextPreference = preference as EditTextPreference
        return if (TextUtils.isEmpty(editTextPreference.text)) editTextPreference.context.getString(2131952310) else editTextPreference.text
    }

    override fun onStateChanged(state: Int) {}

    override fun onReady() {}

    override fun onCancelled() {}

    /**
     * Copies the five settings into a new Configuration and passes it to the framework factory, so
     * the returned helper matches the input configuration.
     */
    override fun create(configuration: Configuration): OpenHelper {
        val name = configuration.name
        val callback = configuration.callback
        val context = configuration.context
        val useNoBackupDirectory = configuration.useNoBackupDirectory
        val allowDataLossOnRecovery = configuration.allowDataLossOnRecovery
        return FrameworkSQLiteOpenHelperFactory().create(
            Configuration(context, name, callback, useNoBackupDirectory, allowDataLossOnRecovery)
        )
    }

    override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap =
        Bitmap.createBitmap(width, height, config)

    // A pool that keeps nothing: it has no size and nothing to clear.
    override fun getMaxSize(): Long = 0

    override fun setSizeMultiplier(sizeMultiplier: Float) {}

    override fun clearMemory() {}

    override fun trimMemory(level: Int) {}

    override fun onAdInspectorClosed(error: AdInspectorError?) {
    }

    /**
     * Only logs; the response is not read.
     */
    override fun onResponse(call: Call, response: Response) {
        Log.d("Debug PingMe", "onResponse")
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.d("Debug PingMe", "onFailure")
        e.printStackTrace()
    }

    override fun run() {}

    /**
     * Accepts every value.
     */
    override fun test(value: Any): Boolean = true

    /**
     * Kind 3 and kind 4 get fixed names; every other kind uses Object's default string.
     */
    override fun toString(): String =
        when (kind) {
            3 -> "EmptyAction"
            4 -> "IdentityFunction"
            else -> super.toString()
        }

}
