// Stand-in for Firebase Realtime Database's token provider type (not served): the listener that
// takes a sign-in or App Check token, or the error in its place.
package com.google.firebase.database.core;

public interface TokenProvider {
    interface GetTokenCompletionListener {
        void onSuccess(String token);

        void onError(String error);
    }
}
