// Stand-in for Firebase In-App Messaging's display callbacks (not served): its error step fails
// the waiting task with the error.
package com.google.firebase.inappmessaging.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

public class DisplayCallbacksImpl {
    public static Object h(TaskCompletionSource source, Throwable error) {
        source.trySetException(error instanceof Exception ? (Exception) error : new RuntimeException(error));
        return null;
    }
}
