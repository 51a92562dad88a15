/*
 * Collects ad log lines in two static in-memory lists and forwards selected lines to AdLogger. The
 * level methods append a timestamped, tagged line to debugLines, and they write to Logcat only
 * while debugEnabled is false. logToBuffer feeds logEntries, while logToRemote and its three
 * aliases write through AdLogger. Each writer catches and prints its own exceptions, so callers
 * are not interrupted.
 */
package app.consent;

import android.text.format.DateFormat;
import android.util.Log;

import com.melvovio.advertising.adlogs.AdLogger;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class AdLog {
    /**
     * Filled by logToBuffer with lines such as "[14:03:22] getCampaign load", which carry no tag
     * or level.
     */
    public static final ArrayList<String> logEntries = new ArrayList();
    /**
     * Filled by appendLog with both tag and level, for example "[14:03:22][i] e: onAdLoaded".
     */
    public static final ArrayList<String> debugLines = new ArrayList<>();
    /**
     * Because this starts as true, Logcat output stays off until the flag is set to false.
     */
    public static boolean debugEnabled = true;

    /**
     * Only the time of day is stored; the order of the list gives the sequence.
     */
    public static void appendLog(String tag, String level, String message) {
        try {
            String time = DateFormat.format("HH:mm:ss", Calendar.getInstance().getTime()).toString();
            debugLines.add("[" + time + "][" + level + "] " + tag + ": " + message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logDebug(String tag, String message) {
        if (!debugEnabled) {
            Log.d(tag, message);
        }
        appendLog(tag, "d", message);
    }

    public static void logError(String tag, String message) {
        if (!debugEnabled) {
            Log.e(tag, message);
        }
        appendLog(tag, "e", message);
    }

    public static void logInfo(String tag, String message) {
        if (!debugEnabled) {
            Log.i(tag, message);
        }
        appendLog(tag, "i", message);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void breadcrumb(String tag, String message) {
        logToRemote(tag, message);
    }

    public static void log(String tag, String message) {
        logToRemote(tag, message);
    }

    public static void trace(String tag, String message) {
        logToRemote(tag, message);
    }

    public static void logToBuffer(String message) {
        try {
            String time = DateFormat.format("HH:mm:ss", Calendar.getInstance().getTime()).toString();
            logEntries.add("[" + time + "] " + message);
            if (!debugEnabled) {
                Log.d("**ADLOG**", message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The tag is folded into the message text as "[tag] message" before it goes to AdLogger.
     */
    public static void logToRemote(String tag, String message) {
        try {
            AdLogger.getInstance().writeLog("[" + tag + "] " + message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
