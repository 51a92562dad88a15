/*
 * Adapts a Play services task's success and failure callbacks to a database token completion
 * listener. Each outcome is forwarded, together with the stored listener, to a static helper on
 * either the App Check or the Auth token provider class, picked by the integer given at
 * construction. Values that match no case go to the Auth provider.
 */
package com.google.firebase.database.android;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.appcheck.AppCheckTokenResult;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.core.TokenProvider;

public final class b_2 implements OnSuccessListener, OnFailureListener {
    // selects which token provider handles the task result
    public final int b;
    public final TokenProvider.GetTokenCompletionListener c;

    public b_2(TokenProvider.GetTokenCompletionListener getTokenCompletionListener, int i) {
        this.b = i;
        this.c = getTokenCompletionListener;
    }

    @Override
    public final void onFailure(Exception exc) {
        TokenProvider.GetTokenCompletionListener getTokenCompletionListener = this.c;
        switch (this.b) {
            case 1:
                AndroidAppCheckTokenProvider.a(getTokenCompletionListener, exc);
                return;
            default:
                AndroidAuthTokenProvider.f(getTokenCompletionListener, exc);
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        TokenProvider.GetTokenCompletionListener getTokenCompletionListener = this.c;
        switch (this.b) {
            case 0:
                // The cast assumes the task yields an AppCheckTokenResult. A task with any other
                // result type makes this throw ClassCastException, and the same holds for the
                // GetTokenResult cast below.
                AndroidAppCheckTokenProvider.c(getTokenCompletionListener, (AppCheckTokenResult) obj);
                return;
            default:
                AndroidAuthTokenProvider.a(getTokenCompletionListener, (GetTokenResult) obj);
                return;
        }
    }
}
