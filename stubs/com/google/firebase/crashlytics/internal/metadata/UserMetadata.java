// Stand-in for Firebase Crashlytics' user metadata (not served): keys and logs for reports, which
// are never made, so its update step keeps nothing.
package com.google.firebase.crashlytics.internal.metadata;

import java.util.List;
import java.util.Map;

public class UserMetadata {
    public static void c(UserMetadata metadata, String sessionId, Map keys, List rollouts) {
    }
}
