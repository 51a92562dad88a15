// Stand-in for Firebase Crashlytics' controller (not served): there are no reports, so its steps
// do nothing.
package com.google.firebase.crashlytics.internal.common;

public class CrashlyticsController {
    public static void b(CrashlyticsController controller, String sessionId) {
    }
}
