/*
 * Appends timestamped messages to one text file per day in the app cache's "adlog" folder, then
 * trims the folder to seven files. Writes happen only when the "loggingEnabled" flag in the
 * "AdLogPrefs" preferences is true. The single lazily created instance holds its Context only
 * through a weak reference, so callers must set context, directly or through setLoggingEnabled,
 * before writeLog does anything.
 */
package com.melvovio.advertising.adlogs

import android.content.Context
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdLogger private constructor() {

    /**
     * SimpleDateFormat is not thread-safe; the synchronized writeLog makes its uses run one at a
     * time.
     */
    private val _dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val _timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    /**
     * Number of daily files kept after each write.
     */
    private val _maxFiles = 7

    var contextRef = WeakReference<Context?>(null)

    var context: Context?
        get() = contextRef.get()
        set(value) {
            contextRef = WeakReference(value)
        }

    fun setLoggingEnabled(context: Context?, enabled: Boolean) {
        // A null argument keeps the stored context; if that one has been collected too, the flag
        // is not saved.
        if (context != null) this.context = context
        this.context?.getSharedPreferences("AdLogPrefs", Context.MODE_PRIVATE)?.edit()
            ?.putBoolean("loggingEnabled", enabled)?.apply()
    }

    @Synchronized
    fun writeLog(message: String) {
        // Returns quietly when the context is gone or logging is off, and logging is off by
        // default.
        contextRef.get()?.let { context ->
            if (!context.getSharedPreferences("AdLogPrefs", Context.MODE_PRIVATE)
                    .getBoolean("loggingEnabled", false)
            ) return
            try {
                val logDir = File(context.cacheDir, CACHE_FOLDER).apply {
                    if (!exists()) mkdir()
                }

                // The file name comes from the day's date, so every write on the same day appends
                // to one file.
                val logFile = File(logDir, _dateFormat.format(Date()) + ".txt")
                FileWriter(logFile, true).use { fw ->
                    val logLine = "[${_timeFormat.format(Date())}] $message"
                    fw.appendLine(logLine)
                }
                pruneOldFiles(logDir)
            } catch (e: IOException) {
                // I/O failures are printed and swallowed, so the caller is not told.
                e.printStackTrace()
            }
        }
    }

    private fun pruneOldFiles(logDir: File) {
        logDir.listFiles()?.let { files ->
            if (files.size > _maxFiles) {
                // Year-month-day names sort oldest first, so with 9 files the first 2 are deleted.
                files.sortedBy { it.name }.take(files.size - _maxFiles)
                    .forEach { it.delete() }
            }
        }
    }

    companion object {
        const val CACHE_FOLDER = "adlog"

        @Volatile
        private var sharedInstance: AdLogger? = null

        // Retrieve the shared instance
        @JvmStatic
        val instance: AdLogger
            get() = sharedInstance ?: synchronized(this) {
                // Double-checked locking: the second null check stops two threads from both
                // creating an instance, and @Volatile makes the stored instance visible to other
                // threads.
                sharedInstance ?: AdLogger().also { sharedInstance = it }
            }
    }
}
