// Stand-in for Firebase Remote Config (not served): values are the defaults the app sets, overlaid
// by those of a local JSON object file, files/remote_config.json in the app's files folder
// ({"key": value, ...}), which fetch reads and activate makes current. Unknown keys give "",
// false, 0 and 0.0, as Firebase documents.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0.0;

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final ConfigFetchHandler fetchHandler;
    private final ConfigCacheClient fetched = new ConfigCacheClient();
    private final ConfigCacheClient activated = new ConfigCacheClient();
    private final Map<String, String> defaults = new HashMap<>();
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
    private long fetchTimeMillis = -1;

    FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
        this.fetchHandler = new ConfigFetchHandler(new File(app.getApplicationContext().getFilesDir(), "remote_config.json"));
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (this) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (entry.getValue() != null) {
                    defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return Tasks.forResult(null);
    }

    /** Reads the local file; its values become current at the next activate. */
    public Task<Void> fetch() {
        try {
            // Reads the file on every call, whereas the library reuses a fetch that is younger
            // than its minimum fetch interval.
            ConfigContainer container = fetchHandler.read();
            synchronized (this) {
                fetched.put(container);
                lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
                fetchTimeMillis = container.getFetchTime().getTime();
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            synchronized (this) {
                lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            }
            return Tasks.forException(e);
        }
    }

    /** Makes the last fetched values current; true when they differ from the current ones. */
    public Task<Boolean> activate() {
        return h(this, Tasks.forResult(fetched.get()), Tasks.forResult(activated.get()), null);
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        return fetch.isSuccessful() ? activate() : Tasks.forException(fetch.getException());
    }

    public Task<FirebaseRemoteConfigInfo> ensureInitialized() {
        return Tasks.forResult(getInfo());
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(lastFetchStatus, fetchTimeMillis);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        // A current value that is not a boolean gives false here; the library instead falls back
        // to the app's default for the key before giving false, and getLong and getDouble below
        // differ from it in the same way.
        try {
            return getValue(key).asBoolean();
        } catch (IllegalArgumentException e) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
    }

    public long getLong(String key) {
        try {
            return getValue(key).asLong();
        } catch (IllegalArgumentException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public double getDouble(String key) {
        try {
            return getValue(key).asDouble();
        } catch (IllegalArgumentException e) {
            return DEFAULT_VALUE_FOR_DOUBLE;
        }
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        ConfigContainer current = activated.get();
        if (current != null && current.getConfigs().containsKey(key)) {
            return new Value(current.getConfigs().get(key), VALUE_SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new Value(defaults.get(key), VALUE_SOURCE_DEFAULT);
        }
        return new Value(DEFAULT_VALUE_FOR_STRING, VALUE_SOURCE_STATIC);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Set<String> keys = new HashSet<>(defaults.keySet());
        if (activated.get() != null) {
            keys.addAll(activated.get().getConfigs().keySet());
        }
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : keys) {
            all.put(key, getValue(key));
        }
        return all;
    }

    /** The activate step: moves the fetched values (first task) over the current ones (second). */
    public static Task<Boolean> h(FirebaseRemoteConfig config, Task fetchedTask, Task activeTask, Task done) {
        ConfigContainer newer = fetchedTask.isSuccessful() ? (ConfigContainer) fetchedTask.getResult() : null;
        ConfigContainer current = activeTask.isSuccessful() ? (ConfigContainer) activeTask.getResult() : null;
        // Compares the two config maps, so activating an unchanged file gives false; the library
        // compares fetch times instead, and gives true for any newer fetch even when the values
        // are equal.
        if (newer == null || (current != null && newer.getConfigs().equals(current.getConfigs()))) {
            return Tasks.forResult(false);
        }
        synchronized (config) {
            config.activated.put(newer);
        }
        return Tasks.forResult(true);
    }

    /** Hands on the first task's result once the second has completed. */
    public static Object d(Task result, Task done) {
        return result.getResult();
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public boolean asBoolean() {
            if (source == VALUE_SOURCE_STATIC) {
                return DEFAULT_VALUE_FOR_BOOLEAN;
            }
            String v = value.trim().toLowerCase();
            // The library also takes "t" and "y" as true and "f" and "n" as false; here those four
            // throw, and getBoolean turns that into false.
            if (v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on")) {
                return true;
            }
            if (v.equals("false") || v.equals("0") || v.equals("no") || v.equals("off") || v.isEmpty()) {
                return false;
            }
            throw new IllegalArgumentException("not a boolean: " + value);
        }

        @Override
        public long asLong() {
            if (source == VALUE_SOURCE_STATIC) {
                return DEFAULT_VALUE_FOR_LONG;
            }
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a long: " + value, e);
            }
        }

        @Override
        public double asDouble() {
            if (source == VALUE_SOURCE_STATIC) {
                return DEFAULT_VALUE_FOR_DOUBLE;
            }
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a double: " + value, e);
            }
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
