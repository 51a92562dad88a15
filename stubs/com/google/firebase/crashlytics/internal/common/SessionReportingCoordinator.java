// Stand-in for Firebase Crashlytics' report coordinator (not served): events are dropped, and a
// send step tells only whether the task before it succeeded.
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

public class SessionReportingCoordinator {
    public static void a(SessionReportingCoordinator coordinator, CrashlyticsReport.Session.Event event, String sessionId,
            boolean includeAll) {
    }

    public static Boolean b(SessionReportingCoordinator coordinator, Task task) {
        return task.isSuccessful();
    }
}
