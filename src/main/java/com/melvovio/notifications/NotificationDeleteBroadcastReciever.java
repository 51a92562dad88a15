/*
 * Logs a "Notification_Deleted" analytics event, with the message id from the intent extras, when
 * a broadcast arrives with the action "notification_cancelled". Any other action is ignored.
 */
package com.melvovio.notifications;

import app.analytics.AdLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationDeleteBroadcastReciever extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // With the literal first, a null action simply fails the check.
        if ("notification_cancelled".equals(action)) {
            String messageID = intent.getStringExtra("messageid");

            Bundle bundle = new Bundle();
            bundle.putString("messageid", messageID);
            AdLogger.logEvent(context, "Notification_Deleted", bundle);
        }
    }
}
