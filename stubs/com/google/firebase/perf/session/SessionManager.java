// Stand-in for Firebase Performance Monitoring's session manager (not served): no gauges are
// collected, so its session step does nothing.
package com.google.firebase.perf.session;

import android.content.Context;

public class SessionManager {
    public static void c(SessionManager manager, Context context, PerfSession session) {
    }
}
