/*
 * Static debug and error logging that writes to logcat and keeps an in-memory list of formatted
 * lines. It does both only when releaseMode is false, so with the default of true every call
 * leaves no trace.
 */
package com.melvovio.subscription.library;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class Logger {
    /**
     * Each entry reads like "[14:05:09][d] tag: message", with the level "d" or "e" as passed by
     * debug and error.
     */
    public static final ArrayList logEntries = new ArrayList<String>();

    public static boolean releaseMode = true;

    public static void debug(String tag, String message) {
        if(!releaseMode) {
            Log.d(tag, message);
        }
        appendEntry(tag, "d", message);
    }

    public static void error(String tag, String message) {
        if(!releaseMode) {
            Log.e(tag, message);
        }
        appendEntry(tag, "e", message);
    }

    public static void appendEntry(String tag, String level, String message) {
        try {
            // entries are only kept outside release mode
            if (!releaseMode) {
                Calendar cal = Calendar.getInstance();
                Date currentLocalTime = cal.getTime();
                // The time uses the default locale and 24-hour HH:mm:ss, so entries carry no date.
                DateFormat date = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String now = date.format(currentLocalTime);

                logEntries.add("[" + now + "][" + level + "] " + tag + ": " + message);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
