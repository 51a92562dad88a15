// Stand-in for Firebase Crashlytics' listener for Remote Config rollouts (not served).
package com.google.firebase.crashlytics.internal;

public interface CrashlyticsRemoteConfigListener {
}
