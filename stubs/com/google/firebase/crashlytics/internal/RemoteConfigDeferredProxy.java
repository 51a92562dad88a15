// Stand-in for Firebase Crashlytics' Remote Config hook-up (not served): with no reports, rollouts
// are not followed, so the step that would subscribe the listener does nothing.
package com.google.firebase.crashlytics.internal;

import com.google.firebase.inject.Provider;

public class RemoteConfigDeferredProxy {
    public static void a(CrashlyticsRemoteConfigListener listener, Provider provider) {
    }
}
