// Stand-in for Firebase Remote Config's fetcher (not served): a fetch reads the local JSON object
// file (files/remote_config.json); a missing file holds no values.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigFetchHandler {
    private final File file;

    public ConfigFetchHandler(File file) {
        this.file = file;
    }

    public ConfigContainer read() throws IOException, JSONException {
        return read(new Date());
    }

    ConfigContainer read(Date time) throws IOException, JSONException {
        Map<String, String> values = new HashMap<>();
        if (file.exists()) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
        }
        return new ConfigContainer(values, time);
    }

    Task<FetchResponse> fetch(Date time) {
        // Every call reads the file again, with none of the minimum fetch interval or throttling
        // that the library's fetcher applies; a read or parse failure gives a failed task rather
        // than a throw.
        try {
            return Tasks.forResult(new FetchResponse(read(time)));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** The fetch at the given time, once the task before it has completed. */
    public static Task<FetchResponse> c(ConfigFetchHandler handler, Date time, Task done) {
        return handler.fetch(time);
    }

    /** The fetch with request headers, which a local file has no use for. */
    public static Task<FetchResponse> d(ConfigFetchHandler handler, HashMap headers, Task done) {
        return handler.fetch(new Date());
    }

    /** Hands the response on once its values have been stored. */
    public static Task<FetchResponse> b(FetchResponse response, ConfigContainer stored) {
        return Tasks.forResult(response);
    }

    public static class FetchResponse {
        private final ConfigContainer configs;

        public FetchResponse(ConfigContainer configs) {
            this.configs = configs;
        }

        public ConfigContainer getFetchedConfigs() {
            return configs;
        }
    }
}
