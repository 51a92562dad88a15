package app.push;

import app.analytics.AdLogger;

import app.journey.BigTextStyle;
import app.journey.NotificationBuilder;

import app.ui.compat.AppContainer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.notifications.NotificationDeleteBroadcastReciever;

import java.io.IOException;

import uk.co.teldera.isubway.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Process-wide push state. It registers the device with the configured url and builds
 * notifications from data messages.
 */
public final class PushManager implements Callback
{
    public static PushManager instance;

    /**
     * Cleared on network failure; nothing shown here sets it.
     */
    public boolean pending;

    /**
     * Starts empty and is sent as the User-Agent of the registration request.
     */
    public String token;

    public static PushManager getInstance()
    {
        if (instance == null)
        {
            PushManager manager = new PushManager();
            manager.pending = false;
            manager.token = "";
            instance = manager;
        }

        return instance;
    }

    /** Gets this installation's id and hands it to the listener, which goes on to register. */
    public static void execute(final IdListener _listener)
    {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new CompleteListener(_listener, 1));
    }

    /* Fetch the FCM registration token */
    public static void fetchToken(final IdListener _callback)
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new CompleteListener(_callback, 0));
    }

    /* Fetch the FCM registration token (the settings screen's name for fetchToken) */
    public static void dispatch(final IdListener _callback)
    {
        fetchToken(_callback);
    }

    /* The debug menu's names for NotificationRouter's test message and pending notification */
    public final RemoteMessage createFakeMessage(final FragmentActivity _activity, final String _type, final String _url)
    {
        return NotificationRouter.getInstance().buildTestMessage(_activity, _type, _url);
    }

    public final boolean handlePopupIntent(final FragmentActivity _activity, final Intent _intent)
    {
        return NotificationRouter.getInstance().handleIntent(_activity, _intent);
    }

    public final void showPopup(final FragmentActivity _activity)
    {
        NotificationRouter.getInstance().openPending(_activity);
    }

    /**
     * Only the keys listed here reach the tapped intent, and absent keys are stored as null.
     * NotificationRouter reads mxd_type and mxd_deeplink back from this bundle.
     */
    public static Bundle toBundle(final RemoteMessage _remoteMessage)
    {
        //filter remoteMessage data into a crafted intent to be passed through to the next activity
        final Bundle b = new Bundle();

        b.putString("mxd_type", _remoteMessage.getData().get("mxd_type"));

        b.putString("mxd_event", _remoteMessage.getData().get("mxd_event"));

        b.putString("mxd_msg_id", _remoteMessage.getData().get("mxd_msg_id"));
        b.putString("mxd_title", _remoteMessage.getData().get("mxd_title"));
        b.putString("mxd_body", _remoteMessage.getData().get("mxd_body"));
        b.putString("mxd_action", _remoteMessage.getData().get("mxd_action"));
        b.putString("mxd_doc_url", _remoteMessage.getData().get("mxd_doc_url"));
        b.putString("mxd_deeplink", _remoteMessage.getData().get("mxd_deeplink"));
        b.putString("mx_positive_button", _remoteMessage.getData().get("mx_positive_button"));
        b.putString("mx_negative_button", _remoteMessage.getData().get("mx_negative_button"));
        b.putString("mx_deeplink_url", _remoteMessage.getData().get("mx_deeplink_url"));

        return b;
    }

    public static void showNotification(final ContextWrapper _context, final RemoteMessage _remoteMessage)
    {
        // push notification has been received
        if (_context == null) return;

        // Without mxd_type and mxd_msg_id no notification is shown and no Notification_Show event
        // is logged.
        if (_remoteMessage != null && _remoteMessage.getData() != null && _remoteMessage.getData().get("mxd_type") != null
            && _remoteMessage.getData().get("mxd_msg_id") != null)
        {
            final ContextWrapper c = _context;

            final RemoteMessage r = _remoteMessage;

            Bundle bundle = new Bundle();

            bundle.putString("messageid", _remoteMessage.getData().get("mxd_msg_id"));
            bundle.putString("type", _remoteMessage.getData().get("mxd_type"));
            AdLogger.logEvent(c, "Notification_Show", bundle);

            Log.d("Z1.e", "logging id [" + _remoteMessage.getData().get("mxd_msg_id") + "]");

            final String schemeUrl = c.getSharedPreferences("longbow", 0).getString("intent", c.getString(R.string.push_intent_url));

            final Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));

            oIntent.putExtra("intentRemoteMessage", toBundle(_remoteMessage));

            Log.d("Z1.e", "intent url = " + schemeUrl);

            //open our intent into the notification on action press
            PendingIntent pi =
                PendingIntent.getActivity(c, _remoteMessage.getData().get("mxd_msg_id").hashCode(),
                oIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if ("MONITOR".equalsIgnoreCase(r.getData().get("mxd_type")))
            {
                // monitor messages open the action through the app's url scheme
                final Intent intent = new Intent(Intent.ACTION_VIEW);

                final String actionUrl = c.getSharedPreferences("longbow", 0).getString("scheme", c.getString(R.string.client_scheme_request_id));

                String action = r.getData().get("mxd_action");
                intent.setData(Uri.parse(actionUrl + "://" + action));

                pi =
                    PendingIntent.getActivity(c, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            final String channel = c.getSharedPreferences("longbow", 0).getString("channel", c.getString(R.string.push_channel_id));

            final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Create the notification
            NotificationBuilder s = new NotificationBuilder(c, channel);

            Notification notification = s.notification;

            s.title = NotificationBuilder.prepareText(r.getData().get("mxd_title"));
            s.text = NotificationBuilder.prepareText(r.getData().get("mxd_body"));

            s.setAutoCancel(true);
            s.setSound(alarmSound);

            s.contentIntent = pi;

            BigTextStyle style = new BigTextStyle(0, false);
            style.bigText = NotificationBuilder.prepareText(r.getData().get("mxd_body"));
            s.setStyle(style);

            // notify the receiver when the notification is dismissed
            String messageId = r.getData().get("mxd_msg_id");
            Intent in = new Intent(c, NotificationDeleteBroadcastReciever.class);
            in.setAction("notification_cancelled");
            // Same "messageid" key as the analytics bundle, so the dismiss receiver can match the
            // shown event.
            in.putExtra("messageid", messageId);

            // Set on the builder's notification object before build, with the message's request
            // code like the content intent.
            notification.deleteIntent = PendingIntent.getBroadcast(c, messageId.hashCode(), in, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            s.channelId = channel;

            // check if maybe we want to update a channel for the line status,
            // if it exists and greater than 0 characters
            if ("MONITOR".equalsIgnoreCase(r.getData().get("mxd_type")))
            {
                s.group = "linestatus";

                String lineChannel = c.getSharedPreferences("longbow", 0).getString("linechannel", c.getString(R.string.push_line_channel_id));
                if (lineChannel.length() > 0)
                {
                    s.channelId = lineChannel;
                }
            }

            // if the colour is available via a resource then we can use that, otherwise use the default colour
            int iColour = c.getSharedPreferences("longbow", 0).getInt("colour", 0);

            try
            {
                c.getResources().getResourceName(iColour);
                s.color = iColour;
            }
            catch (Resources.NotFoundException e)
            {
                // default colour resource
                s.color = c.getResources().getColor(2131100659);
            }

            // if the icon is available via a resource then we can use that, otherwise use the default icon
            int iIcon = c.getSharedPreferences("longbow", 0).getInt("icon", 0);

            // An icon is used only when it is non-zero and resolves to a resource; otherwise the
            // default icon id is used.
            if (iIcon != 0)
            {
                try
                {
                    c.getResources().getResourceName(iIcon);
                }
                catch (Resources.NotFoundException e)
                {
                    iIcon = 2131231100;
                }
            }
            else
            {
                // default icon resource
                iIcon = 2131231100;
            }

            notification.icon = iIcon;

            // pull out the message id so we can use it as the notification id
            final String strMessageId = r.getData().get("mxd_msg_id");

            NotificationManager notificationManager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);

            // mxd_msg_id must be a decimal integer because it becomes the notification id. A
            // message with the same id replaces the one already shown.
            if (notificationManager != null && r.getData().get("mxd_msg_id") != null)
            {
                // the channel is created the first time a message is shown on it
                if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(s.channelId) == null)
                {
                    String channelName = c.getString(s.channelId.equals(channel) ? R.string.push_channel_name : R.string.push_line_channel_name);
                    notificationManager.createNotificationChannel(new NotificationChannel(s.channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
                }
                notificationManager.notify(Integer.valueOf(strMessageId), s.build());
            }
        }
    }

    @Override
    public final void onFailure(final Call _call, final IOException _e)
    {
        // A network failure ends the request without a retry.
        pending = false;
        _e.printStackTrace();
    }

    @Override
    public final void onResponse(final Call _call, final Response _response)
    {
        _response.toString();

        try
        {
            // The body is closed whatever the HTTP status, and any response leads on to a fresh
            // token fetch.
            _response.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        final PushManager pushManager = this;
        final Call call = _call;

        // Fetch the token again and hand it to the listener
        fetchToken(new AppContainer(3, pushManager, call));
    }
}
