// Stand-in for Firebase App Check's token result (not served).
package com.google.firebase.appcheck;

/**
 * No getError here, unlike the library's token result.
 */
public abstract class AppCheckTokenResult {
    public abstract String getToken();
}
