/*
 * Gives every caller static entry points that all end in the one FirebaseAnalyticsHelper:
 * name-only events go to its logSimpleEvent, Bundle and map events to its logEvent, screen views
 * become a "screen_view" event, and user properties go to its setUserProperty. The many alias
 * methods only forward, so a change of behaviour belongs in the base method they call. No state is
 * kept here.
 */
package app.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Map;

import analytics.FirebaseAnalyticsHelper;

/**
 * The app's analytics facade over FirebaseAnalyticsHelper: events (by name, with a Bundle or with a
 * map of parameters), screen views and user properties. Nothing is sent until init has run, nor
 * while the user has opted out (preferences "Analytics", key "UserOptedIn").
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * Looked up on every call rather than kept in a field, so all entry points share whatever
     * single helper getInstance returns.
     */
    private static FirebaseAnalyticsHelper helper() {
        return FirebaseAnalyticsHelper.getInstance();
    }

    /** Starts sending, with the user's stored choice; later calls re-read that choice. */
    public static void init(Context context) {
        helper().initFirebase(context);
    }

    /** Onboarding is finished, so analytics may start. */
    public static void onOnboardingComplete(Context context) {
        init(context);
    }

    /** The user switched analytics on in the settings. */
    public static void optIn(Context context) {
        // A null context skips storing the opt-in, but init is still called with it.
        if (context != null) {
            context.getSharedPreferences("Analytics", 0).edit().putBoolean("UserOptedIn", true).apply();
        }
        init(context);
    }

    /** The home screen came to the front: make sure analytics runs and report the permission state. */
    public static void trackResume(Activity activity) {
        // Analytics is started only when the helper is not yet running, while the permission state
        // is reported on every resume, since the user may have changed it in the system settings
        // in the meantime.
        if (!helper().initialized) {
            init(activity);
        }
        updateLocationStatus(activity);
    }

    // Events by name only.

    public static void logEvent(String name) {
        helper().logSimpleEvent(name);
    }

    /**
     * This method and the aliases below it, up to setScreenName, only forward to logEvent(String),
     * so they all send the same event for the same name.
     */
    public static void logSimpleEvent(String name) {
        logEvent(name);
    }

    public static void logAction(String name) {
        logEvent(name);
    }

    public static void logClick(String name) {
        logEvent(name);
    }

    public static void logUserEvent(String name) {
        logEvent(name);
    }

    public static void logMenuEvent(String name) {
        logEvent(name);
    }

    public static void logStopEvent(String name) {
        logEvent(name);
    }

    public static void trackEvent(String name) {
        logEvent(name);
    }

    public static void trackAction(String name) {
        logEvent(name);
    }

    /** The older screen events: one event named after the screen. */
    public static void logScreen(String screen) {
        // Unlike trackScreen(Object, String), these send an event named after the screen itself,
        // not a "screen_view" event.
        logEvent(screen);
    }

    public static void logScreenView(String screen) {
        logEvent(screen);
    }

    public static void trackScreen(String screen) {
        logEvent(screen);
    }

    public static void setScreenName(String screen) {
        logEvent(screen);
    }

    // Events with parameters.

    public static void logEvent(Bundle params, String name) {
        // A null Bundle is replaced by an empty one, so the helper always receives parameters;
        // otherwise the caller's Bundle object itself is what is handed on.
        helper().logEvent(params == null ? new Bundle() : params, name);
    }

    public static void logBundleEvent(Bundle params, String name) {
        logEvent(params, name);
    }

    public static void logEventWithParams(Bundle params, String name) {
        logEvent(params, name);
    }

    public static void logEventWithBundle(Bundle params, String name) {
        logEvent(params, name);
    }

    public static void logEventWithDetails(Bundle params, String name) {
        logEvent(params, name);
    }

    public static void logSelection(Bundle params, String name) {
        logEvent(params, name);
    }

    public static void logUserAction(Bundle params, String name) {
        logEvent(params, name);
    }

    public static void logEvent(String name, Map<?, ?> params) {
        // Every key and value is turned into a string with String.valueOf, so numbers lose their
        // type and nulls become "null": for example {stop=12, line=null} gives stop="12" and
        // line="null". Two keys with the same text form, such as 1 and "1", end up as one
        // parameter, and the one met later in iteration wins.
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        logEvent(bundle, name);
    }

    public static void logEventWithParams(String name, Map<?, ?> params) {
        logEvent(name, params);
    }

    public static void logEventMap(String name, Map<?, ?> params) {
        logEvent(name, params);
    }

    public static void logMapEvent(String name, Map<?, ?> params) {
        logEvent(name, params);
    }

    // Screen views: the screen's name and the class of the fragment or activity showing it.

    public static void trackScreen(Object owner, String screen) {
        // screen_name is always put, so a null screen is stored as a null value, while
        // screen_class is put only when an owner is given; for an owner of class StopFragment the
        // value is "StopFragment", the simple name without its package.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen);
        if (owner != null) {
            bundle.putString("screen_class", owner.getClass().getSimpleName());
        }
        logEvent(bundle, "screen_view");
    }

    public static void logScreen(Object owner, String screen) {
        trackScreen(owner, screen);
    }

    public static void logScreenView(Object owner, String screen) {
        trackScreen(owner, screen);
    }

    public static void logScreenWithFragment(Object owner, String screen) {
        trackScreen(owner, screen);
    }

    public static void setCurrentScreen(Object owner, String screen) {
        trackScreen(owner, screen);
    }

    public static void setScreen(Object owner, String screen) {
        trackScreen(owner, screen);
    }

    public static void trackScreenFrom(Object owner, String screen) {
        trackScreen(owner, screen);
    }

    public static void trackFragment(Object owner, String screen) {
        trackScreen(owner, screen);
    }

    // User properties.

    public static void setUserProperty(String name, String value) {
        // All user properties, including the ad configuration and the location status below, pass
        // through this one method.
        helper().setUserProperty(name, value);
    }

    /** The ad configuration that the consent answer allows. */
    public static void setAdConfiguration(String configuration) {
        setUserProperty("ad_configuration", configuration);
    }

    public static void recordConsent(String configuration) {
        setAdConfiguration(configuration);
    }

    /** Location access as the user granted it: "precise", "approximate" or "denied". */
    public static void updateLocationStatus(Context context) {
        if (context == null) {
            return;
        }
        // Fine location is checked first, so a user who granted both fine and coarse is reported
        // as "precise"; coarse alone gives "approximate", and neither leaves "denied".
        String status = "denied";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            status = "precise";
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            status = "approximate";
        }
        setUserProperty("location_permission", status);
    }

    public static void trackLocationPermission(Context context) {
        updateLocationStatus(context);
    }

    public static void logPermissionState(Context context) {
        updateLocationStatus(context);
    }

    // View look-ups for the screens that bind their views by hand.

    /** The descendant of root with this id, or null. */
    public static View findChildViewById(int id, View root) {
        // Only the children of root are searched, each with its own findViewById, so root itself
        // never matches even when it has the id; a root that is not a ViewGroup gives null.
        // Children are tried in index order and the first hit wins.
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View findView(int id, View root) {
        return findChildViewById(id, root);
    }

    /**
     * Like findView, requireView returns null when nothing is found.
     */
    public static View requireView(int id, View root) {
        return findChildViewById(id, root);
    }
}
