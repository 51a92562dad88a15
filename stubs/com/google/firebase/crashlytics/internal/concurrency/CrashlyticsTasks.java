// Stand-in for Firebase Crashlytics' task race helper (not served): the first task to succeed
// completes the source and cancels the others; the source fails only when all of them have.
package com.google.firebase.crashlytics.internal.concurrency;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CrashlyticsTasks {
    /** failedOnce: set by the first of the two raced tasks to fail. */
    public static Object a(TaskCompletionSource source, AtomicBoolean failedOnce, CancellationTokenSource cancellation, Task task) {
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
            cancellation.cancel();
        } else if (task.getException() != null && failedOnce.getAndSet(true)) {
            source.trySetException(task.getException());
        }
        return null;
    }
}
