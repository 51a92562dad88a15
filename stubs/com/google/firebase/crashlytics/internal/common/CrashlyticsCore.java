// Stand-in for Firebase Crashlytics' core (not served): its steps for log lines, keys and user
// data take their values and do nothing.
package com.google.firebase.crashlytics.internal.common;

import java.util.Map;

public class CrashlyticsCore {
    public static void a(CrashlyticsCore core, long time, String message) {
    }

    public static void e(CrashlyticsCore core, long time, String message) {
    }

    public static void d(CrashlyticsCore core, String value) {
    }

    public static void g(CrashlyticsCore core, String key, String value) {
    }

    public static void k(CrashlyticsCore core, String key, String value) {
    }

    public static void i(CrashlyticsCore core, Map keys) {
    }
}
