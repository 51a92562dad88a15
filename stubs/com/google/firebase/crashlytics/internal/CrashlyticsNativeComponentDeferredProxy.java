// Stand-in for Firebase Crashlytics' native crash component hook-up (not served): there is no
// native component, so the step that would take it does nothing.
package com.google.firebase.crashlytics.internal;

import com.google.firebase.inject.Provider;

public class CrashlyticsNativeComponentDeferredProxy {
    public static void b(CrashlyticsNativeComponentDeferredProxy proxy, Provider provider) {
    }
}
