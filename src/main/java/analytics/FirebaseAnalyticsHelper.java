/*
 * Keeps one lazily created helper that sends Firebase Analytics events and user properties only
 * after initFirebase has run and while the stored opt-in flag is true. initFirebase reads the flag
 * from the "Analytics" preferences and stores the FirebaseAnalytics instance in
 * FirebaseAnalyticsHolder. It then turns collection on or off to match the flag and marks the
 * helper initialized. Every logging method reads the instance back from that holder. Event names
 * are cleaned before sending: "Open Settings!" becomes "Open_Settings".
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsHelper {
   public static FirebaseAnalyticsHelper instance;
   /**
    * Starts true in getInstance and changes only when initFirebase gets a non-null context, so a
    * null context leaves sending enabled.
    */
   public boolean canSendAnalytics;
   public boolean initialized;

   public static FirebaseAnalyticsHelper getInstance() {
      if (instance == null) {
         FirebaseAnalyticsHelper helper = new FirebaseAnalyticsHelper();
         helper.canSendAnalytics = true;
         helper.initialized = false;
         instance = helper;
      }

      return instance;
   }

   public final void initFirebase(Context context) {
      if (context != null) {
         // Mode 0 is private mode; a missing "UserOptedIn" key counts as opted in.
         this.canSendAnalytics = context.getSharedPreferences("Analytics", 0).getBoolean("UserOptedIn", true);
      }

      FirebaseAnalyticsHolder holder = FirebaseAnalyticsHolder.getInstance();
      // Replaces the shared instance on every call, so the holder always has the instance from the
      // latest initialization.
      holder.analytics = FirebaseAnalytics.getInstance(context);
      if (this.canSendAnalytics) {
         Log.d("V1.a", "initFirebase canSendAnalytics? true");
         FirebaseAnalyticsHolder.getInstance().analytics.setAnalyticsCollectionEnabled(true);
      } else {
         Log.d("V1.a", "initFirebase canSendAnalytics? false");
         FirebaseAnalyticsHolder.getInstance().analytics.setAnalyticsCollectionEnabled(false);
      }

      // Set last, after the collection flag, so no event is logged before collection has been
      // configured.
      this.initialized = true;
   }

   public final void logEvent(Bundle params, String name) {
      if (this.initialized && this.canSendAnalytics) {
         FirebaseAnalytics analytics = FirebaseAnalyticsHolder.getInstance().analytics;
         if (analytics != null && name != null) {
            // Firebase event names: letters, digits and underscores, at most 40 characters
            String sanitized = name.replace(" ", "_").replaceAll("[^a-zA-Z0-9_]", "");
            String eventName = sanitized;
            // Only names longer than 40 characters are cut, for example a 45-character name keeps
            // its first 40.
            if (sanitized.length() > 40) {
               eventName = sanitized.substring(0, 40);
            }

            analytics.logEvent(eventName, params);
         }
      }

   }

   public final void logSimpleEvent(String name) {
      if (this.initialized && this.canSendAnalytics) {
         FirebaseAnalytics analytics = FirebaseAnalyticsHolder.getInstance().analytics;
         if (analytics != null && name != null) {
            // Same cleaning and 40-character cut as logEvent.
            String sanitized = name.replace(" ", "_").replaceAll("[^a-zA-Z0-9_]", "");
            String eventName = sanitized;
            if (sanitized.length() > 40) {
               eventName = sanitized.substring(0, 40);
            }

            // An empty Bundle sends the event with no parameters.
            analytics.logEvent(eventName, new Bundle());
         }
      }

   }

   public final void setUserProperty(String name, String value) {
      if (this.initialized && this.canSendAnalytics) {
         FirebaseAnalytics analytics = FirebaseAnalyticsHolder.getInstance().analytics;
         // Unlike the event methods, name is not checked for null here.
         if (analytics != null) {
            analytics.setUserProperty(name, value);
            Log.d("Analytics", "firebaseAnalytics.setUserProperty(" + name + "," + value + ")");
         }
      }

   }
}
