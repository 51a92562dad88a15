// Stand-in for Firebase Realtime Database's App Check token source (not served): hands a token
// result or its error to the waiting listener. The local database needs no token, so the step
// that would take App Check's provider does nothing.
package com.google.firebase.database.android;

import com.google.firebase.appcheck.AppCheckTokenResult;
import com.google.firebase.database.core.TokenProvider;
import com.google.firebase.inject.Provider;

public class AndroidAppCheckTokenProvider {
    public static void c(TokenProvider.GetTokenCompletionListener listener, AppCheckTokenResult result) {
        listener.onSuccess(result.getToken());
    }

    public static void a(TokenProvider.GetTokenCompletionListener listener, Exception error) {
        listener.onError(error.getMessage());
    }

    public static void b(AndroidAppCheckTokenProvider tokenProvider, Provider provider) {
    }
}
