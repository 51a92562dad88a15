// Stand-in for Firebase Remote Config's value cache (not served): keeps one set of values in memory.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigCacheClient {
    private ConfigContainer container;

    public synchronized ConfigContainer get() {
        return container;
    }

    public Task<ConfigContainer> put(ConfigContainer values) {
        return a(this, true, values, null);
    }

    /** The put step: keeps the values when asked to, and hands them on. */
    public static Task<ConfigContainer> a(ConfigCacheClient client, boolean keep, ConfigContainer values, Void done) {
        if (keep) {
            synchronized (client) {
                // The values are kept only in this field, so they do not outlast the process; the
                // library's cache client also writes them to file storage.
                client.container = values;
            }
        }
        return Tasks.forResult(values);
    }
}
