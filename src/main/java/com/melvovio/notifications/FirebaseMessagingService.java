/*
 * Handles incoming Firebase Cloud Messaging data messages and new registration tokens. A message
 * is acted on only when it has a data payload. If the payload has a "CONFIG_STATE" key, a
 * stale-config flag is set in the default shared preferences. The "mxd_type" value then picks the
 * action: ANALYTIC logs an analytics event; PING and DEBUG are only logged; SIMPLE, URL, DEEPLINK
 * and MONITOR are handed to PushManager to show a notification. A new token starts a PushManager
 * task built from a MultiCallback.
 */
package com.melvovio.notifications;

import app.push.PushManager;

import app.ui.MultiCallback;

import app.analytics.AdLogger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "com.melvovio.notifications.FirebaseMessagingService";

    @Override
   public final void onMessageReceived(RemoteMessage remoteMessage) {
      Log.d(TAG, "Received a remote message");

        // A message with no data entries, including a notification-only payload, does nothing
        // beyond the log line above.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {

            for (String key : remoteMessage.getData().keySet()) {
               String values = remoteMessage.getData().get(key);
            }

            // Only the presence of the key matters; its value is never read, and the flag is
            // always written as true.
            if (remoteMessage.getData().containsKey("CONFIG_STATE")) {
                // update config
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.edit().putBoolean("CONFIG_STALE", true).apply();
            }

            // Without an mxd_type key no dispatch happens. A present but unmatched value,
            // including null, reaches the final log-only branch.
            if (remoteMessage.getData().containsKey("mxd_type")) {
                String notificationType = remoteMessage.getData().get("mxd_type");

                // Matching ignores case, so "analytic" and "ANALYTIC" take the same branch.
                if ("ANALYTIC".equalsIgnoreCase(notificationType)) {
                    Bundle bundle = new Bundle();
                    // If the message has no mxd_event entry, the bundle stores null under that
                    // name.
                    bundle.putString("mxd_event", remoteMessage.getData().get("mxd_event"));
                    AdLogger.logEvent(getApplicationContext(), "Notification_Triggered_Analytic", bundle);
                    Log.d(TAG, "ANALYTIC NOTIFICATION: " + remoteMessage.getData().get("mxd_event"));
                } else if ("PING".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "PING NOTIFICATION");
                } else if ("DEBUG".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "DEBUG NOTIFICATION");
                } else if ("SIMPLE".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "SIMPLE NOTIFICATION");
                    // The four display types differ here only in their log line; each passes the
                    // whole message to the same PushManager call.
                    PushManager.getInstance().showNotification(this, remoteMessage);
                } else if ("URL".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "URL NOTIFICATION");
                    PushManager.getInstance().showNotification(this, remoteMessage);
                } else if ("DEEPLINK".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "DEEP_LINK NOTIFICATION");
                    PushManager.getInstance().showNotification(this, remoteMessage);
                } else if ("MONITOR".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "LINE_STATUS NOTIFICATION");
                    PushManager.getInstance().showNotification(this, remoteMessage);
                } else {
                    Log.d(TAG, "TYPE NOT RECOGNISED");
                }
            }
        }
    }

    @Override
    public final void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // hand the new token over to the push manager
        PushManager pushManager = PushManager.getInstance();
        // The token string itself is not passed on; the callback gets the manager and this
        // service.
        PushManager.execute(new MultiCallback(3, pushManager, this));
    }

}
