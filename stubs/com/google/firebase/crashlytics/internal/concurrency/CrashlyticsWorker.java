// Stand-in for Firebase Crashlytics' serial worker (not served): its chained steps, run after the
// task before them.
package com.google.firebase.crashlytics.internal.concurrency;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CrashlyticsWorker {
    /** Runs the runnable. */
    public static Task<Void> d(Runnable runnable, Task previous) {
        runnable.run();
        return Tasks.forResult(null);
    }

    /** Goes on with the previous task's result, or passes its failure on. */
    public static Task e(SuccessContinuation continuation, Task previous) {
        if (!previous.isSuccessful()) {
            return previous;
        }
        try {
            return continuation.then(previous.getResult());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
