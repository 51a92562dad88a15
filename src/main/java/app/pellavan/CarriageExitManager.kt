/*
 * Turns carriage-exit JSON for a metro journey into lists of CarriageExit objects, keeps that data
 * downloaded, and also carries several unrelated helpers that share one untyped target field. The
 * companion functions match line symbols, split a carriage string into front, middle and back
 * exits, and merge numbered exits per carriage position for a terminal or an interchange. Instance
 * methods cast target to whatever they need: a Context, a JsonStringWriter, a Handler, a
 * Transport, a PushManager or a toolbar holder read by reflection. The enabled flag is shared in
 * the same way, so each caller must build the instance with the target its methods expect.
 */
package app.pellavan

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.BaseBundle
import android.os.Build
import android.os.Handler
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.fragment.app.FragmentActivity
import app.network.ApiRequest
import app.network.ResponseListener
import com.google.android.datatransport.Event
import com.google.android.datatransport.Transport
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.internal.play_billing.zzlk
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvovio.subscription.library.SubscriptionManager
import androidx.core.content.PermissionChecker
import app.exits.CarriageExit
import app.exits.NumberedExit
import json.JsonStringWriter
import datasource.LineRepository
import app.consent.AdLog
import androidx.core.app.NotificationCompat.Builder as NotificationBuilder
import androidx.core.app.NotificationManagerCompat as NotificationManagerHelper
import androidx.core.text.TextDirectionHeuristicsCompat as DirectionHeuristics
import app.callback2.LibraryAccess
import org.json.JSONArray
import org.json.JSONObject
import app.push.PushManager
import app.push.PushManager as PushRegistrar
import com.bumptech.glide.load.engine.Resource as RecyclableResource
import app.ui.MultiCallback as DispatchRunnable
import android.view.Window
import androidx.appcompat.widget.DecorToolbar
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.utils.AppUtils
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern

/**
 * Acts as a menu presenter callback and as the listener for the carriage-exit download; which
 * methods work depends on the type held in target.
 */
class CarriageExitManager : MenuPresenter.Callback, ResponseListener {

    companion object {
        @JvmField
        var primary: CarriageExitManager? = null

        @JvmField
        var sharedInstance: CarriageExitManager? = null

        @JvmField
        var instance: CarriageExitManager? = null

        /**
         * True only on API 33 and above when POST_NOTIFICATIONS is not granted; below 33 the
         * result is always false.
         */
        @JvmStatic
        fun needsNotificationPermission(activity: Activity): Boolean {
            return Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0
        }

        /**
         * Lazily creates the shared instance with enabled cleared and the PushManager singleton as
         * both target and pushManager. The check-then-assign is not synchronized, and every later
         * call returns the same object.
         */
        @JvmStatic
        fun getInstance(): CarriageExitManager {
            if (instance == null) {
                val manager = CarriageExitManager()
                manager.enabled = false
                manager.target = PushManager.getInstance()
                manager.pushManager = manager.target
                instance = manager
            }
            return instance!!
        }

        /**
         * Gives the exits to use at exitStationId when changing from line to nextLine. The route's
         * from_id is one higher than stationId, so stationId 4 matches from_id 5. The route's line
         * must match line, and one entry of its interconnections must match nextLine. The first
         * matching entry wins and its exits carry direction 1 and nextLine. Any mismatch, or no
         * interconnections array, gives an empty list, and a null route throws.
         */
        @JvmStatic
        fun getInterconnectionExits(route: JSONObject?, line: Int, stationId: Int, exitStationId: Int, nextLine: Int): ArrayList<Any> {
            val arrayList = ArrayList<Any>()

            AppUtils.logDebug(
                "PellaVanManager",
                "getInterconnectionExit for $exitStationId from $stationId " + "lines $line[${LineRepository.getInstance().getLine(line).symbol}] " + "to $nextLine[${LineRepository.getInstance().getLine(nextLine).symbol}]"
            )

            if (stationId == route!!.optInt("from_id") - 1) {
                if (isSameLine(line, route.optString("line"))) {

                    val otherLines = route.optJSONArray("interconnections")
                    if (otherLines != null) {
                        for (i in 0 until otherLines.length()) {
                            val otherLine = otherLines.optJSONObject(i)

                            if (isSameLine(nextLine, otherLine.optString("line"))) {
                                AppUtils.logDebug("PellaVanManager", "new interconnected exit")
                                val newLine = route.optString("carriage")
                                // carriage_count falls back to 3 when absent, the same default
                                // getTerminalExits uses.
                                return parseCarriageExits(newLine, nextLine, exitStationId, 1, route.optInt("carriage_count", 3))
                            }
                        }
                    } else {
                        AppUtils.logDebug("PellaVanManager", "no interconnected exit")
                    }
                }
            }
            return arrayList
        }

        /**
         * Collects the exits at the station in stopEntry for a journey on line that arrives from
         * prevStopId. Each metro_exits entry whose from_id minus one equals prevStopId, and whose
         * line matches, is parsed into direction-0 exits at station_id minus one. Exits that share
         * a carriage position are merged into one CarriageExit, so the result holds at most one
         * exit per position.
         */
        @JvmStatic
        fun getTerminalExits(stopEntry: JSONObject?, line: Int, prevStopId: Int): ArrayList<Any> {
            AppUtils.logDebug("PellaVanManager", "getTerminalExits")
            val arrayList = ArrayList<Any>()
            val lineList = stopEntry!!.optJSONArray("metro_exits")

            if (lineList != null) {
                for (j in 0 until lineList.length()) {
                    val jsonLine = lineList.optJSONObject(j)
                    // jsonLine!! throws when an array slot is not a JSON object.
                    val prevJsonId = jsonLine!!.optInt("from_id") - 1
                    AppUtils.logInfo(
                        "PellaVanManager", "prevStationJourney[$prevStopId] " + "prevStatJson[$prevJsonId] " + "internalLine[$line] " + "jsonLine[" + jsonLine.optString("line") + "]"
                    )
                    if (prevStopId == prevJsonId) {
                        if (isSameLine(line, jsonLine.optString("line"))) {

                            val stopId = stopEntry.optInt("station_id") - 1
                            val carriage: String? = jsonLine.optString("carriage")
                            val parsedExits: ArrayList<Any> = parseCarriageExits(carriage, line, stopId, 0, jsonLine.optInt("carriage_count", 3))
                            AppUtils.logInfo("PellaVanManager", "parsedExits size[${parsedExits.size}]")
                            for (o in parsedExits) {
                                val thisExit = o as CarriageExit

                                // look for any existing exits in the array before adding
                                AppUtils.logDebug("PellaVanManager", "exit line[" + thisExit.line + "] ")

                                // Numbered path: the entry's comma list and the station's name
                                // table must both be present; otherwise only an entry flagged
                                // general_exit is kept.
                                if (jsonLine.has("metro_numbered_exits") && stopEntry.has("metro_exit_names")) {
                                    AppUtils.logDebug("PellaVanManager", "add terminal numbered exit")

                                    val exitNames: JSONArray = stopEntry.optJSONArray("metro_exit_names")
                                    // Splitting on a bare comma keeps the spaces, so "1, 2" yields
                                    // " 2", which equals no name whose metro_numbered_exit is "2".
                                    val exitNumbers: Array<String> = Pattern.compile(",").split(jsonLine.optString("metro_numbered_exits"))
                                    for (sExitNumber in exitNumbers) {
                                        // Each name row whose metro_numbered_exit equals the
                                        // number, ignoring case, gives one NumberedExit, added
                                        // only when thisExit.hasExit returns false.
                                        for (x in 0 until exitNames.length()) {
                                            val oExitName = exitNames.optJSONObject(x) as JSONObject?
                                            if (oExitName != null) {
                                                if (sExitNumber.equals(oExitName.optString("metro_numbered_exit"), ignoreCase = true)) {
                                                    val numberedExit: NumberedExit = NumberedExit()
                                                    numberedExit.number = sExitNumber
                                                    numberedExit.name = oExitName.optString("name")
                                                    AppUtils.logDebug("PellaVanManager", "exit [" + numberedExit.number + "] [" + numberedExit.name + "]")
                                                    if (!thisExit.hasExit(numberedExit)) thisExit.numberedExits.add(numberedExit)
                                                }
                                            }
                                        }
                                    }

                                    // Merge by carriage position. For example, two entries from
                                    // the same previous stop, one "front" with numbers 1,2 and one
                                    // "front" with 3, end as a single position-1 exit holding 1, 2
                                    // and 3 when all three are named.
                                    var foundExisting = false
                                    for (i in arrayList) {
                                        val existingExit: CarriageExit = i as CarriageExit
                                        if (existingExit.position == thisExit.position) {
                                            foundExisting = true
                                            for (exit in thisExit.numberedExits) {
                                                if (!existingExit.hasExit(exit as NumberedExit)) existingExit.numberedExits.add(exit)
                                            }
                                        }
                                    }

                                    if (!foundExisting) {
                                        arrayList.add(thisExit)
                                    }

                                } else {
                                    // look for any existing exits in the array before adding
                                    if ((jsonLine.optBoolean("general_exit", false))) {
                                        AppUtils.logDebug("PellaVanManager", "add terminal general exit")

                                        var foundExisting = false
                                        for (i in arrayList) {
                                            val existingExit: CarriageExit = i as CarriageExit
                                            if (existingExit.position == thisExit.position) {
                                                foundExisting = true
                                                for (exit in thisExit.numberedExits) {
                                                    if (!existingExit.hasExit(exit as NumberedExit)) existingExit.numberedExits.add(exit)
                                                }
                                            }
                                        }

                                        if (!foundExisting) arrayList.add(thisExit)

                                    } else {
                                        AppUtils.logDebug("PellaVanManager", "skip terminal exit")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return arrayList;
        }

        /** The journey detail's name for getInterconnectionExits: exits for a change to nextLine. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun parseMetroExit(route: JSONObject?, line: Int, stationId: Int, exitStationId: Int, nextLine: Int): ArrayList<CarriageExit> {
            return getInterconnectionExits(route, line, stationId, exitStationId, nextLine) as ArrayList<CarriageExit>
        }

        /** The journey detail's name for getTerminalExits: the exits of a station the route ends at. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun parseStationExits(stopEntry: JSONObject?, line: Int, prevStopId: Int): ArrayList<CarriageExit> {
            return getTerminalExits(stopEntry, line, prevStopId) as ArrayList<CarriageExit>
        }

        /**
         * Matches an internal line number to a JSON line string, ignoring case. It first tries the
         * line's symbol, then its server symbol, then the symbol again with every uppercase X
         * removed from whichever side contains one. For example, symbol "5X" matches "5", but "5"
         * does not match "5x", because only uppercase X is removed.
         */
        @JvmStatic
        fun isSameLine(line: Int, json: String?): Boolean {
            val jny = LineRepository.getInstance().getLine(line).symbol
            AppUtils.logDebug("PellaVanManager", "isSameLine? symbol[$jny] json[$json]? " + jny.equals(json, true))
            if (jny.equals(json, true)) {
                return true
            }
            val srv = LineRepository.getInstance().getLine(line).serverSymbol
            AppUtils.logDebug("PellaVanManager", "isSameLine? server[$srv] json[$json]? " + srv.equals(json, true))
            if (srv.equals(json, true)) {
                return true
            }

            // A null json that matched neither symbol always throws here, since the right-hand
            // test is reached and calls json!!.
            if (jny.contains("X") && jny.replace("X", "").equals(json, true) || (json!!.contains("X") && json.replace("X", "").equals(jny, true))) {
                AppUtils.logDebug("PellaVanManager", "server[$srv] json[$json]? match on X differential")
                return true
            }
            return false
        }

        /**
         * Turns a free-text carriage description into exits by substring match after lowercasing:
         * front gives position 1, middle gives 2 and back gives 3, added in that order. For
         * example, "Front and back" gives two exits, at positions 1 and 3. Each exit copies line,
         * stopId, direction and carriageCount. A null string, or text with none of the words,
         * gives an empty list.
         */
        @JvmStatic
        fun parseCarriageExits(carriage: String?, line: Int, stopId: Int, direction: Int, carriageCount: Int): ArrayList<Any> {
            val exitsArray = ArrayList<Any>()
            if (carriage != null) {
                if (carriage.lowercase(Locale.getDefault()).contains("front")) {
                    val o = CarriageExit()
                    o.carriageCount = carriageCount
                    o.line = line
                    o.stationId = stopId
                    o.position = 1
                    o.direction = direction
                    exitsArray.add(o)
                }
                if (carriage.lowercase(Locale.getDefault()).contains("middle")) {
                    val o2 = CarriageExit()
                    o2.carriageCount = carriageCount
                    o2.line = line
                    o2.stationId = stopId
                    o2.position = 2
                    o2.direction = direction
                    exitsArray.add(o2)
                }
                if (carriage.lowercase(Locale.getDefault()).contains("back")) {
                    val o3 = CarriageExit()
                    o3.carriageCount = carriageCount
                    o3.line = line
                    o3.stationId = stopId
                    o3.position = 3
                    o3.direction = direction
                    exitsArray.add(o3)
                }
            }
            return exitsArray
        }
    }

    /**
     * Untyped collaborator whose real type depends on the caller; each method casts it, and a
     * wrong type throws ClassCastException at that cast.
     */
    @JvmField
    var target: Any? = null

    /**
     * Shared flag with several meanings: carriage data accepted, debug notifier switched on,
     * logger skip, and a re-entry guard in onCloseMenu and recycle.
     */
    @JvmField
    var enabled: Boolean = false

    /** Set by HomeActivity.processIntent while a tapped notification's intent waits to be opened. */
    @JvmField
    var actionPending: Boolean = false

    constructor()

    constructor(target: Any?) {
        this.target = target
    }

    constructor(writer: JsonStringWriter) {
        this.target = writer
        enabled = true
    }

    constructor(algorithm: Any?, enabled: Boolean) : this(algorithm) {
        this.enabled = enabled
    }

    fun endIndent() {}

    fun writeSpace() {}

    // The debug menu's names: pushManager for the push helper that getInstance() sets as target,
    // host for target (the debug notifier's preferences), saveRegisterUrl and
    // initSharedPreferences.
    @JvmField
    var pushManager: Any? = null

    val host: Any?
        get() = target

    fun saveRegisterUrl(context: Context) = updateRegisterUrl(context)

    fun initSharedPreferences(context: Context) = initPreferences(context)

    /**
     * Stores the register URL under the key url in the longbow preferences; apply writes it
     * asynchronously.
     */
    fun updateRegisterUrl(context: Context) {
        AppUtils.logDebug("f", "updateRegisterUrl")
        val url = AppUtils.getRegisterUrl(context)
        context.getSharedPreferences("longbow", 0).edit().putString("url", url).apply()
    }

    /**
     * Drops the event with a log line when enabled is set. Otherwise it sends the event through
     * target as a Transport, and any Throwable from the send is logged rather than thrown.
     */
    fun logEvent(event: zzlk) {
        if (enabled) {
            zze.zzl("BillingLogger", "Skipping logging since initialization failed.")
            return
        }
        try {
            @Suppress("UNCHECKED_CAST")
            (target as Transport<zzlk>).send(Event.ofData(event))
        } catch (e: Throwable) {
            zze.zzl("BillingLogger", "logging failed.")
        }
    }

    /**
     * Forwards the submenu to the window callback read by reflection from target's mWindowCallback
     * field, and reports the submenu as handled.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        (LibraryAccess.get(target, "mWindowCallback") as Window.Callback).onMenuOpened(108, subMenu)
        return true
    }

    /**
     * Handles the download started in onApplicationLoad. The body must hold
     * msptl_response.server_response. When data_status is OK, ignoring case, the whole response
     * and its version are stored; otherwise the stored data stays as it is. enabled is set only
     * when parsing got through, so a malformed body is sent to Crashlytics and the next
     * onApplicationLoad asks again.
     */
    override fun onSuccess(request: ApiRequest?, responseString: String?) {
        AppUtils.logDebug("PellaVanManager", "Carriage Exit response")
        try {
            val msptl = JSONObject(responseString)
            val response = msptl.getJSONObject("msptl_response")
            val serverResponse = response.getJSONObject("server_response")
            if (serverResponse.getString("data_status").equals("OK", true)) {
                AppUtils.logDebug("PellaVanManager", "Carriage Exit data updating")
                val latestVersion = serverResponse.getString("version")

                val settings = (target as Context).getSharedPreferences("CarriageExitPrefs", 0)
                // Inside the scope function, apply() resolves to the editor's own apply, so json
                // and version are written in one commit.
                settings.edit().putString("json", responseString).apply {
                    putString("version", latestVersion)
                    apply()
                }
            } else {
                AppUtils.logDebug("PellaVanManager", "Carriage Exit data up to date")
            }

            enabled = true

        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onFailure(request: ApiRequest?, exception: Exception?) {
        AppUtils.logError("PellaVanManager", "Carriage exits download failed")
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Picks a string resource for carriage positions 1 and 2; every other value, including 3, 0 or
     * a negative number, gets the third label. target must be a Context.
     */
    fun getPositionLabel(position: Int): String {
        if (position == 1) {
            return (target as Context).getString(2131952018)
        }
        if (position == 2) {
            return (target as Context).getString(2131952178)
        }
        return (target as Context).getString(2131951806)
    }

    /** The carriage position's label, under the name the segment list uses. */
    fun formatCarriage(position: Int): String {
        return getPositionLabel(position)
    }

    /**
     * Loads the notifier state only while target is null: target then becomes the
     * DebugNotifierPrefs preferences, and enabled takes their isEnabled value, which defaults to
     * false. A non-null target of another type fails the cast and is only logged, leaving target
     * and enabled unchanged.
     */
    fun initPreferences(context: Context?) {
        if (context == null) {
            return
        }
        try {
            if (target as SharedPreferences? == null) {
                val sharedPreferences = context.getSharedPreferences("DebugNotifierPrefs", 0)
                target = sharedPreferences
                enabled = sharedPreferences.getBoolean("isEnabled", false)
            }
        } catch (e: Exception) {
            AdLog.error("DebugNotifier", "Error initializing SharedPreferences: " + e.message)
        }
    }

    // Direction of the first strong character in the first `count` characters; falls back to the default.
    fun isRtl(text: CharSequence?, count: Int): Boolean {
        // count must lie between 0 and the text length; any other value, or null text, throws
        // IllegalArgumentException.
        if (text == null || count < 0 || text.length - count < 0) {
            throw IllegalArgumentException()
        }
        if (target == null) {
            return isEnabled()
        }
        // State 2 means no strong character has been seen yet. The loop stops at the first
        // character whose directionality maps to state 0 or 1, or after count characters.
        var state = 2
        var index = 0
        while (index < count && state == 2) {
            val directionality = Character.getDirectionality(text[index])
            val defaultHeuristic = DirectionHeuristics.FIRSTSTRONG_LTR
            state = when (directionality.toInt()) {
                0, 14, 15 -> 1
                1, 2, 16, 17 -> 0
                else -> 2
            }
            index++
        }
        // State 0 returns true and state 1 returns false. With no strong character the result
        // falls back to enabled, so a count of 0 always returns enabled.
        return if (state != 0) (if (state != 1) isEnabled() else false) else true
    }

    fun disable() {
        enabled = false
    }

    /**
     * Runs only while enabled is false and some purchase exists, so after onSuccess accepts a body
     * no further download starts. The stored version, "0" before any download, is sent as
     * version=... in the query. The reply comes back to this object's onSuccess or onFailure.
     * target must be a Context.
     */
    fun onApplicationLoad() {
        AppUtils.logDebug("PellaVanManager", "Carriage Exit onApplicationLoad")

        if (!enabled && SubscriptionManager.getInstance().hasAnyPurchase()) {
            AppUtils.logDebug("PellaVanManager", "Carriage Exit onApplicationLoad purchased")

            val request = ApiRequest(this)
            val settings: SharedPreferences = (target as Context).getSharedPreferences("CarriageExitPrefs", 0)
            val version: String? = settings.getString("version", "0")

            val params = "version=$version"
            val url = AppUtils.buildUrl(target as Context, "carriageexits", params)

            AppUtils.logDebug("PellaVanManager", "carriage url = $url")

            request.execute(url)
        }
    }

    /**
     * enabled serves as a re-entry guard here. It is raised while popup menus are dismissed and
     * the window callback is told the panel closed, so a close that comes back into this method
     * during that work returns at once. If either reflective call throws, enabled stays true and
     * later closes are skipped.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        if (enabled) {
            return
        }
        enabled = true
        val toolbarActionBar = target!!
        (LibraryAccess.get(toolbarActionBar, "mDecorToolbar") as DecorToolbar).dismissPopupMenus()
        (LibraryAccess.get(toolbarActionBar, "mWindowCallback") as Window.Callback).onPanelClosed(108, menu)
        enabled = false
    }

    /**
     * Reads the notifier switch through initPreferences first, then posts an Interstitial Request
     * notification with the current local time in 24-hour hours:minutes:seconds.
     */
    fun notifyInterstitialRequest(context: FragmentActivity) {
        initPreferences(context)
        if (!enabled) {
            return
        }
        sendNotification(context, "Interstitial Request", "Time: " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")))
    }

    /**
     * The byte, short and int writers widen to Long before formatting, so each writes plain
     * decimal text; for example, -5 is written as "-5".
     */
    fun writeByte(value: Byte) {
        (target as JsonStringWriter).write(value.toLong().toString())
    }

    /**
     * Reserves one slot past size, stores the raw character and advances size; no escaping is
     * done.
     */
    fun writeChar(value: Char) {
        val writer = target as JsonStringWriter
        writer.ensureCapacity(writer.size, 1)
        (writer.array as CharArray)[writer.size++] = value
    }

    fun writeInt(value: Int) {
        (target as JsonStringWriter).write(value.toLong().toString())
    }

    fun writeLong(value: Long) {
        (target as JsonStringWriter).write(value.toString())
    }

    fun writeString(v: String) {
        (target as JsonStringWriter).write(v)
    }

    fun writeShort(value: Short) {
        (target as JsonStringWriter).write(value.toLong().toString())
    }

    // Copies the string as is; from the first character that needs escaping on, the rest is written escaped.
    fun writeQuoted(value: String) {
        // Fast path: ensureCapacity covers both quotes, the text is copied after the opening
        // quote, and the scan looks only for a character whose ESCAPE_MARKERS entry is non-zero.
        // Characters beyond the table count as plain. For example, "ab" written at size 0 leaves
        // quote, a, b, quote in the buffer and sets size to 4.
        val writer = target as JsonStringWriter
        writer.ensureCapacity(writer.size, value.length + 2)
        val array = writer.array as CharArray
        val start = writer.size
        val textStart = start + 1
        array[start] = '"'
        val length = value.length
        value.toCharArray(array, textStart, 0, length)
        val textEnd = length + textStart
        var position = textStart
        while (position < textEnd) {
            val ch = array[position]
            val markers = JsonStringWriter.ESCAPE_MARKERS
            if (ch.code >= markers.size || markers[ch.code].toInt() == 0) {
                position++
                continue
            }
            // Slow path: the loop restarts at the matching index in value, index 1 when position 2
            // held the first escape, and rewrites the text from there, because escapes make the
            // output longer than the copy. After each ensureCapacity the array is fetched from
            // writer again rather than through the local array.
            val valueLength = value.length
            for (index in position - textStart until valueLength) {
                writer.ensureCapacity(position, 2)
                val charAt = value[index]
                val escapeMarkers = JsonStringWriter.ESCAPE_MARKERS
                if (charAt.code < escapeMarkers.size) {
                    val marker = escapeMarkers[charAt.code]
                    if (marker.toInt() != 0) {
                        // Marker 1 takes the whole replacement string from ESCAPE_STRINGS, which must be
                        // non-null for that character. Any other non-zero marker is written as a
                        // backslash followed by the marker itself as a character.
                        if (marker.toInt() == 1) {
                            val escaped = JsonStringWriter.ESCAPE_STRINGS[charAt.code]!!
                            writer.ensureCapacity(position, escaped.length)
                            val current = writer.array as CharArray
                            escaped.toCharArray(current, position, 0, escaped.length)
                            position += escaped.length
                            writer.size = position
                            continue
                        }
                        // Worked case: value a?b, where ? has a marker other than 0 or 1, written
                        // at size 0. The escape is found at position 2, so index 1 writes a
                        // backslash and the marker at 2 and 3. b then lands at 4, the quote at 5,
                        // and size becomes 6.
                        val current = writer.array as CharArray
                        current[position] = '\\'
                        current[position + 1] = marker.toInt().toChar()
                        position += 2
                        writer.size = position
                        continue
                    }
                }
                (writer.array as CharArray)[position] = charAt
                position++
            }
            // Closes the rewritten text; the return skips the fast-path ending below.
            writer.ensureCapacity(position, 1)
            (writer.array as CharArray)[position] = '"'
            writer.size = position + 1
            return
        }
        array[textEnd] = '"'
        writer.size = textEnd + 1
    }

    @Synchronized
    fun recycle(resource: RecyclableResource<*>, deferred: Boolean) {
        if (!enabled && !deferred) {
            enabled = true
            resource.recycle()
            enabled = false
        } else {
            (target as Handler).obtainMessage(1, resource).sendToTarget()
        }
    }

    /**
     * Calls getInstance but uses this instance's own target, which must be a PushManager. Only
     * when notification permission is still needed does it store the register URL and pass a
     * DispatchRunnable built from 3, the registrar and the activity to PushRegistrar.execute.
     */
    fun register(activity: HomeActivity) {
        AppUtils.logDebug("f", "register")
        getInstance()
        if (needsNotificationPermission(activity)) {
            val registrar = target as PushManager
            updateRegisterUrl(activity)
            PushRegistrar.execute(DispatchRunnable(3, registrar, activity))
        }
    }

    /**
     * Posts a debug notification only when enabled is set and POST_NOTIFICATIONS is granted. The
     * ad_debug_channel channel is created on every call, and the id is a random number below
     * 1,000,000. When the notification's extras set android.support.useSideChannel, it goes
     * through NotificationManagerCompat's side channel by reflection. A NotifyTask is queued on
     * that channel's handler, the SideChannelManager is created under sLock the first time, and
     * the id is cancelled on the platform manager. All other notifications go straight to notify.
     */
    fun sendNotification(activity: FragmentActivity, title: String?, text: String?) {
        if (!enabled) {
            return
        }
        AdLog.debug("DebugNotifier", "Notifier is enabled.")
        if (enabled) {
            val channel = NotificationChannel("ad_debug_channel", "Ad Debug", 4)
            channel.description = "This channel is only visible if you have toggled it on in the debug menu"
            val systemService = activity.getSystemService("notification")
            (systemService as NotificationManager).createNotificationChannel(channel)
        }
        val builder = NotificationBuilder(activity, "ad_debug_channel")
        builder.setSmallIcon(android.R.drawable.ic_menu_info_details)
        builder.setContentTitle(title)
        builder.setContentText(text)
        builder.setPriority(2)
        val managerHelper = NotificationManagerHelper.from(activity)
        if (PermissionChecker.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
            AdLog.debug("DebugNotifier", "NOTIFICATION PERMISSION DENIED. WILL NOT SEND")
            return
        }
        val notificationId = Random().nextInt(1000000)
        val notification: Notification = builder.build()
        val extras: BaseBundle? = notification.extras
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            val task = LibraryAccess.construct(Class.forName("androidx.core.app.NotificationManagerCompat\$NotifyTask"), activity.packageName, notificationId, null, notification)
            synchronized(LibraryAccess.get(managerHelper, "sLock")) {
                if (LibraryAccess.get(managerHelper, "sSideChannelManager") == null) {
                    LibraryAccess.set(managerHelper, "sSideChannelManager", LibraryAccess.construct(Class.forName("androidx.core.app.NotificationManagerCompat\$SideChannelManager"), activity.applicationContext))
                }
                (LibraryAccess.get(LibraryAccess.get(managerHelper, "sSideChannelManager"), "mHandler") as Handler).obtainMessage(0, task).sendToTarget()
            }
            (LibraryAccess.get(managerHelper, "mNotificationManager") as NotificationManager).cancel(null, notificationId)
        } else {
            (LibraryAccess.get(managerHelper, "mNotificationManager") as NotificationManager).notify(null, notificationId, notification)
        }
    }
}
