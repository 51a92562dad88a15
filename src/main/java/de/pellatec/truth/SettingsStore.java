package de.pellatec.truth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.google.gson.Gson;

import de.pellatec.truth.components.room.GtDatabase;

/**
 * What the location SDK keeps on the device: its preferences file, its database and the settings
 * it runs with (stored with the time they were taken, see LocationTuning).
 */
public final class SettingsStore {
    private static final String SETTINGS_KEY = "settings-key";

    private final Context context;
    private SharedPreferences preferences;
    private GtDatabase database;

    public SettingsStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = new PrefsProvider(context).invoke();
        }
        return preferences;
    }

    public synchronized GtDatabase getDatabase() {
        if (database == null) {
            database = Room.databaseBuilder(context, GtDatabase.class, "gt-database").build();
        }
        return database;
    }

    /** The stored settings, or null when none are stored or they can't be read. */
    public LocationTuning loadSettings() {
        String json = getPreferences().getString(SETTINGS_KEY, null);
        try {
            return json == null ? null : new Gson().fromJson(json, LocationTuning.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void saveSettings(LocationTuning settings) {
        getPreferences().edit().putString(SETTINGS_KEY, new Gson().toJson(settings)).apply();
    }
}
