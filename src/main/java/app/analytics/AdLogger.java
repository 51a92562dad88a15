/*
 * Keeps one lazily made AdLogger and lets callers outside the home screen log events, starting
 * analytics themselves when needed before passing each event on to Analytics.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import analytics.FirebaseAnalyticsHelper;

/**
 * Analytics logging for code that runs outside the home screen (notifications, ad consent): it
 * starts analytics with the given context when nothing has started it yet.
 */
public final class AdLogger {
    private static AdLogger instance;

    private AdLogger() {
    }

    public static synchronized AdLogger getInstance() {
        if (instance == null) {
            instance = new AdLogger();
        }
        return instance;
    }

    public static AdLogger initialize() {
        return getInstance();
    }

    /**
     * The helper is started with the application context, which lives as long as the process; with
     * a null context nothing starts it and the event is passed on as it is.
     */
    public static void logEvent(Context context, String name, Bundle params) {
        FirebaseAnalyticsHelper helper = FirebaseAnalyticsHelper.getInstance();
        if (!helper.initialized && context != null) {
            helper.initFirebase(context.getApplicationContext());
        }
        Analytics.logEvent(params, name);
    }
}
