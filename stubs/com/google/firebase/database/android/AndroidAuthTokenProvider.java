// Stand-in for Firebase Realtime Database's sign-in token source (not served): hands a token
// result or its error to the waiting listener. The local database needs no token, so the step
// that would take Auth's provider does nothing.
package com.google.firebase.database.android;

import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.core.TokenProvider;
import com.google.firebase.inject.Provider;

public class AndroidAuthTokenProvider {
    public static void a(TokenProvider.GetTokenCompletionListener listener, GetTokenResult result) {
        listener.onSuccess(result.getToken());
    }

    public static void f(TokenProvider.GetTokenCompletionListener listener, Exception error) {
        listener.onError(error.getMessage());
    }

    public static void d(AndroidAuthTokenProvider tokenProvider, Provider provider) {
    }
}
