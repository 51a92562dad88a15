/*
 * Tracks whether the app is in the foreground. On each resume or pause of the observed lifecycle
 * owner it logs locally and remotely, sets the shared AdState singleton's inBackground flag, and
 * records a foreground or background analytics event.
 */
package app.config;

import app.analytics.Analytics;

import app.consent.AdLog;
import app.consent.AdState;

import uk.co.teldera.isubway.utils.AppUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class AppLifecycleObserver implements DefaultLifecycleObserver {
    @Override
    public final void onResume(LifecycleOwner owner) {
        AppUtils.logDebug("i", "LifecycleObserver onResume");
        AdState adState = AdState.getInstance();
        adState.getClass();
        AdLog.logDebug("r", "onAppInForeground");
        AdLog.logToRemote("r", "app coming to foreground");
        // Cleared on resume and set on pause, so the flag always reflects the latest transition.
        adState.inBackground = false;
        Analytics.logEvent("Ad_Manager_Foreground");
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        AppUtils.logDebug("i", "LifecycleObserver onPause");
        AdState adState = AdState.getInstance();
        adState.getClass();
        AdLog.logDebug("r", "onAppInBackground");
        AdLog.logToRemote("r", "app going to background");
        adState.inBackground = true;
        Analytics.logEvent("Ad_Manager_Background");
    }
}
