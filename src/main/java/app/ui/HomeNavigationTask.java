package app.ui;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.InternalNotificationActivity;

/**
 * Navigation task run on a {@link HomeActivity}.
 *
 * Kind 0 opens the street map tab (passing the intent's extras when it asks for the "all" tab),
 * kind 1 opens the ticket viewer tab with the intent's extras, and any other kind shows the
 * remote message carried by the intent in {@link InternalNotificationActivity}.
 */
public final class HomeNavigationTask implements Runnable {

    public final int kind;
    public final HomeActivity activity;
    public final Intent intent;

    public HomeNavigationTask(HomeActivity activity, Intent intent, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        Intent intent = this.intent;
        HomeActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // Extras are forwarded only when open_all_tab is present. Otherwise the map tab
                // opens with no arguments.
                if (intent.hasExtra("open_all_tab")) {
                    activity.showMenuFragment(R.id.drawer_lined_status, intent.getExtras());
                } else {
                    activity.showMenuFragment(R.id.drawer_lined_status, null);
                }
                activity.selectMenuItem(R.id.drawer_lined_status);
                return;
            }
            case 1: {
                activity.showMenuFragment(R.id.drawer_subscription, intent.getExtras());
                activity.selectMenuItem(R.id.drawer_subscription);
                return;
            }
            default: {
                // This guard keeps startActivity from being called on a destroyed activity. In
                // that case the message is dropped.
                if (!activity.isDestroyed()) {
                    android.os.Bundle extras = intent.getExtras();
                    // The intent must carry extras holding the message's bundle under this key.
                    // getExtras returns null when there are none, and the get would then throw.
                    RemoteMessage rm = new RemoteMessage(extras.getBundle("intentRemoteMessage"));
                    Intent i = new Intent();
                    i.setClass(activity, InternalNotificationActivity.class);
                    // The same key is used again, so the notification screen reads the message
                    // under the name it was sent with.
                    i.putExtra("intentRemoteMessage", rm);
                    activity.startActivity(i);
                }
                return;
            }
        }
    }
}
