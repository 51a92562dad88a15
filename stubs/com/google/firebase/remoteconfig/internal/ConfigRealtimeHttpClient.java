// Stand-in for Firebase Remote Config's real-time update channel (not served): with no server, no
// update ever arrives, and each step completes with nothing.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigRealtimeHttpClient {
    public static Task<Void> a(ConfigRealtimeHttpClient client, Task first, Task done) {
        return Tasks.forResult(null);
    }

    public static Task<Void> b(ConfigRealtimeHttpClient client, Task first, Task second, Task done) {
        return Tasks.forResult(null);
    }
}
