/*
 * Returns the app's private SharedPreferences file under a fixed name on each call.
 */
package de.pellatec.truth

import android.content.Context
import android.content.SharedPreferences

internal class PrefsProvider(private val context: Context) : () -> SharedPreferences {
    override fun invoke() = context.getSharedPreferences("de-prefs-filename", Context.MODE_PRIVATE)
}
