/*
 * Holds the single FirebaseAnalytics instance that FirebaseAnalyticsHelper.initFirebase sets and
 * its logging methods read. The field stays null until that call.
 */
package analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsHolder {
   public static FirebaseAnalyticsHolder instance = null;
   public FirebaseAnalytics analytics;

   public static FirebaseAnalyticsHolder getInstance() {
      if (instance == null) {
         instance = new FirebaseAnalyticsHolder();
      }

      return instance;
   }
}
