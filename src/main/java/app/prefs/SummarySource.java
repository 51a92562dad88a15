/*
 * Returns the text shown under the settings row for preference.
 */
package app.prefs;

import androidx.preference.Preference;

/**
 * Gives the summary line that a settings row shows.
 */
public interface SummarySource {
    CharSequence getSummary(Preference preference);
}
