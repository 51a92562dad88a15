/*
 * Handles a tapped push notification in two steps. handleIntent takes an intent carrying an
 * "intentRemoteMessage" bundle, rebuilds it as an intent for InternalNotificationActivity, stores
 * it in the shared singleton, logs a tap event and finishes any recorded notification activity.
 * openPending later starts the stored intent from whichever activity is ready, so it opens
 * something only after handleIntent has stored an intent. buildTestMessage builds RemoteMessages
 * with the same data keys that PushManager.toBundle copies. The remaining methods forward to
 * PushManager.
 */
package app.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import app.analytics.AdLogger;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.notifications.InternalNotificationActivity;

import java.util.HashMap;

import uk.co.teldera.isubway.ui.HomeActivity;

/*
 * Keeps the pending notification intent across activities,
 * so a tapped notification can be opened once an activity
 * is ready to handle it.
 */
public final class NotificationRouter
{
    public InternalNotificationActivity notificationActivity;
    public Intent intent;
    public HomeActivity homeActivity;
    public PushManager messaging;
    /**
     * Numbers the test titles and bodies; it starts at 1, so the first test message reads "Test
     * Notification Title 1".
     */
    public int counter;

    public static NotificationRouter instance;

    /**
     * Creates the router on first call with counter 1 and the PushManager singleton; later calls
     * return that same object.
     */
    public static NotificationRouter getInstance()
    {
        if (instance == null)
        {
            NotificationRouter router = new NotificationRouter();
            router.counter = 1;
            router.messaging = PushManager.getInstance();
            instance = router;
        }

        return instance;
    }

    public final void openPending(final FragmentActivity _activity)
    {
        if (this.intent != null)
        {
            // handleIntent stores the message bundle under this key, so a missing bundle makes the
            // getString below fail.
            Bundle b = this.intent.getBundleExtra("intentRemoteMessage");
            final FragmentActivity a = _activity;

            String type = b.getString("mxd_type");

            // if we have a deeplink route through, validate it (to see if we have a matching app)
            if ("DEEPLINK".equals(type))
            {
                String d = b.getString("mxd_deeplink");

                PackageManager m = a.getPackageManager();

                // This view intent is built only to test whether the deeplink resolves; it is
                // never started.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(d));

                ComponentName info = i.resolveActivity(m);

                // No installed activity handles the deeplink, so nothing opens and the stored
                // intent stays pending for a later call.
                if (info == null)
                {
                    return;
                }
            }

            // if we get here then we can handle the open
            a.startActivity(this.intent);
        }
    }

    /* The debug menu's names for PushManager's notification, bundle and token calls */
    public final void showNotification(final FragmentActivity _activity, final RemoteMessage _remoteMessage)
    {
        PushManager.showNotification(_activity, _remoteMessage);
    }

    public final Bundle serializeMessage(final RemoteMessage _remoteMessage)
    {
        return PushManager.toBundle(_remoteMessage);
    }

    public final void fetchToken(final IdListener _callback)
    {
        PushManager.fetchToken(_callback);
    }

    /**
     * Each call returns a message with a fresh number: counter 1 gives "Test Notification Title
     * 1", then counter becomes 2.
     */
    public final RemoteMessage buildTestMessage(final FragmentActivity _activity, final String _type, final String _url)
    {
        HashMap<String, String> init = new HashMap<>();
        RemoteMessage.Builder remote;

        RemoteMessage message;

        //Create all required data/values
        init.put("mxd_type", _type);
        init.put("mxd_event", "test_analytic");
        init.put("mxd_msg_id", "4");
        init.put("mxd_title", "Test Notification Title " + counter);
        init.put("mxd_body", "Test Notification Body " + counter);
        init.put("mxd_action", "linestatus");
        init.put("mx_positive_button", "open");
        init.put("mx_negative_button", "cancel");

        // check the link parameters
        if (_url != null && _type.equals("URL"))
        {
            // The caller's URL is used as the document URL only for type "URL"; other types get
            // the fixed example address.
            init.put("mxd_doc_url", _url);
        }
        else
        {
            init.put("mxd_doc_url", "https://www.transit.example");
        }

        if (_url != null && _type.equals("DEEPLINK"))
        {
            // For DEEPLINK the caller's URL is the deeplink; otherwise it is the "intent"
            // preference from "longbow" with "/map" appended.
            init.put("mxd_deeplink", _url);
        }
        else
        {
            // vanilla
            init.put("mxd_deeplink", _activity.getSharedPreferences("longbow", 0).getString("intent", "") + "/map");
        }

        init.put("mx_deeplink_url", "https://www.transit.example");

        remote = new RemoteMessage.Builder("device");
        remote.setMessageId("id");
        remote.setMessageType("SIMPLE");
        remote.setData(init);

        // Incremented after the title and body are set, so the next message carries the next
        // number.
        counter++;

        message = remote.build();

        return message;
    }

    /**
     * Returns true only when the intent has an action and extras holding a non-null
     * "intentRemoteMessage" bundle; it then replaces any intent stored earlier.
     */
    public final boolean handleIntent(final FragmentActivity _activity, final Intent _intent)
    {
        // Launch the notification
        if (_intent != null && _intent.getAction() != null &&
            (_intent.getExtras() != null) && _intent.getExtras().containsKey("intentRemoteMessage"))
        {
            final Bundle elementBundle = _intent.getExtras().getBundle("intentRemoteMessage");

            if (elementBundle != null)
            {
                elementBundle.getString("mxd_title");

                this.intent = new Intent();
                // add our defaults onto the intent
                this.intent.setClass(_activity, InternalNotificationActivity.class);
                this.intent.putExtra("custom_image_layout", 0);
                this.intent.putExtra("custom_text_layout", 0);

                this.intent.putExtra("intentRemoteMessage", elementBundle);

                // CLEAR_TOP plus NEW_TASK lets openPending start it from any activity and reuse an
                // existing InternalNotificationActivity in the task.
                this.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                elementBundle.getString("mxd_msg_id");

                Bundle bundle = new Bundle();

                bundle.putString("messageid", elementBundle.getString("mxd_msg_id"));
                bundle.putString("type", elementBundle.getString("mxd_type"));
                // The tap event carries the message id and type, the same keys PushManager logs
                // for Notification_Show.
                AdLogger.logEvent(_activity, "Notification_Tapped", bundle);

                // A notification activity already on screen is closed so that the one opened by
                // openPending takes its place; errors from finish are printed and ignored.
                Activity current = notificationActivity;

                if (current != null)
                {
                    try
                    {
                        current.finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Nothing has been started yet; openPending must be called to show the
                // notification.
                return true;
            }
        }

        return false;
    }
}
