/*
 * Runs one debug action per click, chosen by the integer action code fixed at construction, and
 * applies it to the debug info fragment. The actions refresh remote config, show test
 * notifications and pages, switch between production and staging server URLs, toggle flags in
 * shared preferences and static settings, request a review flow, set a location, share the
 * messaging token and send a ping request. Many of the server-switch and status cases call the
 * fragment's buildContent afterwards, so the menu is rebuilt after those changes. Any code with no
 * case of its own falls to the default, which sends a planned-service-changes test notification.
 */
package app.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

import app.analytics.Analytics;
import app.pellavan.CarriageExitManager;
import app.debug.DebugSettings;
import app.push.NotificationRouter;
import app.push.PushManager;
import app.remoteconfig.RemoteConfig;

/**
 * An onClickListener implementation for the debug menu actions
 */
public final class DebugMenuClickListener3 implements View.OnClickListener {
    /**
     * Picks the switch branch in onClick, so each listener instance serves exactly one action for
     * its whole life.
     */
    public final int action;
    public final DebugInfoFragment fragment;

    public DebugMenuClickListener3(DebugInfoFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        DebugInfoFragment fragment = this.fragment;
        // The order of the cases does not matter: default sits in the middle but runs only for
        // codes that no case matches, for example 27 or -1.
        switch (this.action) {
            case 0:
                AppUtils.logDebug("DebugMenuFragment", "User clicked to refresh remote config");
                RemoteConfig.getInstance().refresh();
                break;
            // Adds the notification page over the container with a fixed sample title and link,
            // then clears the home menu selection by passing -1.
            case 1: {
                AppUtils.logDebug("DebugMenuFragment", "User clicked to show notification page \u2709\ufe0f");
                FragmentManager supportFragmentManager = fragment.requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.add(2131362486,
                        NotificationFragment.newInstance("Notification Title", "https://www.maps-app.example"),
                        "L3.t0");
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state, and the added page is then not kept if that state is
                // restored.
                transaction.commitAllowingStateLoss();
                ((HomeActivity) fragment.getActivity()).selectMenuItem(-1);
                break;
            }
            // Builds a local line-status notification and posts it straight through
            // NotificationManager, without going through the push router.
            case 2: {
                Intent intent = new Intent(fragment.getContext(), HomeActivity.class);
                intent.setAction("uk.co.teldera.isubway.intent.action.LINE_STATUS");
                intent.putExtra("uk.co.teldera.isubway.intent.action.LINE_STATUS", "test test test");
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                // The link scheme comes from a string resource, so the URI reads as
                // "<scheme>://uk.co.teldera.isubway.intent.action.LINE_STATUS".
                viewIntent.setData(Uri.parse(fragment.getString(2131952415)
                        + "://uk.co.teldera.isubway.intent.action.LINE_STATUS"));
                PendingIntent pendingIntent = PendingIntent.getActivity(fragment.getContext(), 0, viewIntent, 201326592);
                // This channel id from a string resource only starts the builder, because
                // setChannelId below replaces it, so the posted notification uses
                // "main_notification_channel".
                String channelId = fragment.getString(2131952103);
                Uri soundUri = RingtoneManager.getDefaultUri(2);
                androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(fragment.requireContext(), channelId);
                builder.setContentTitle("TEST Line Status");
                builder.setContentText("TEST Line Status Message");
                builder.setAutoCancel(true);
                builder.setSound(soundUri);
                builder.setContentIntent(pendingIntent);
                androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
                style.bigText("TEST Line Status Message");
                builder.setStyle(style);
                builder.setChannelId("main_notification_channel");
                builder.setGroup("linestatus");
                builder.setSmallIcon(2131231375);
                NotificationManager notificationManager = (NotificationManager) fragment.requireActivity()
                        .getSystemService("notification");
                // getSystemService can return null, and in that case nothing is shown.
                if (notificationManager != null) {
                    AppUtils.logDebug("DebugMenuFragment", "Displaying a notification to user");
                    // With the fixed id 0, each tap replaces the previous test notification
                    // instead of adding another one.
                    notificationManager.notify(0, builder.build());
                }
                break;
            }
            // Switches to production URLs, marks the user as non-staging in analytics, has the
            // manager save its register URL, shows a toast and rebuilds the menu; case 12 does the
            // same for staging.
            case 11:
                AppUtils.logDebug("DebugMenuFragment", "User clicked to set Prd");
                AppUtils.useProductionUrls();
                Analytics.setUserProperty("staging_user", "false");
                CarriageExitManager.getInstance().saveRegisterUrl(fragment.getContext());
                Toast.makeText(fragment.getActivity(), "Production Server Activated", Toast.LENGTH_SHORT).show();
                fragment.buildContent();
                break;
            case 12:
                AppUtils.logDebug("DebugMenuFragment", "User clicked to set Stg");
                AppUtils.useStagingUrls();
                Analytics.setUserProperty("staging_user", "true");
                CarriageExitManager.getInstance().saveRegisterUrl(fragment.getContext());
                Toast.makeText(fragment.getActivity(), "Staging Server Activated", Toast.LENGTH_SHORT).show();
                fragment.buildContent();
                break;
            // Cases 10, 20, 25 and 26 and the default all send a test notification and differ only
            // in the topic path they pass to the fragment.
            case 10:
                fragment.sendTestNotification("linestatus");
                break;
            case 20:
                fragment.sendTestNotification("linestatus/weekend");
                break;
            case 25:
                fragment.sendTestNotification("linestatus/planned");
                break;
            case 26:
                fragment.sendTestNotification("routeplanner");
                break;
            default:
                fragment.sendTestNotification("plannedservicechanges");
                break;
            // Cases 21 and 22 set and remove the "debug" flag in the "FIAMoverrides" preferences;
            // removing the key leaves the flag unset, which is not the same as writing false, and
            // apply saves in the background.
            case 21: {
                SharedPreferences fiam = fragment.requireContext().getSharedPreferences("FIAMoverrides",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fiam.edit();
                editor.putBoolean("debug", true);
                editor.apply();
                break;
            }
            case 22: {
                SharedPreferences fiam = fragment.requireContext().getSharedPreferences("FIAMoverrides",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fiam.edit();
                editor.remove("debug");
                editor.apply();
                break;
            }
            // Asks for a review flow and hands the manager and activity to the completion
            // callback, which uses code 14.
            case 24: {
                FragmentActivity activity = fragment.getActivity();
                ReviewManager manager = ReviewManagerFactory.create(fragment.getContext());
                manager.requestReviewFlow().addOnCompleteListener(new MultiCallback(14, manager, activity));
                break;
            }
            // Cases 3 to 7 differ only in the fake message type and link given to
            // createFakeMessage; each builds the message with the push manager and shows it
            // through the notification router.
            case 3: {
                CarriageExitManager manager = CarriageExitManager.getInstance();
                FragmentActivity activity = fragment.getActivity();
                AppUtils.logDebug("f", "fakeSimpleNotification");
                // The cast needs the manager's pushManager field to hold a PushManager.
                PushManager pushManager = (PushManager) manager.pushManager;
                NotificationRouter router = NotificationRouter.getInstance();
                RemoteMessage message = pushManager.createFakeMessage(activity, "SIMPLE", null);
                router.showNotification(activity, message);
                break;
            }
            case 4: {
                CarriageExitManager manager = CarriageExitManager.getInstance();
                FragmentActivity activity = fragment.getActivity();
                AppUtils.logDebug("f", "fakeUrlNotification");
                PushManager pushManager = (PushManager) manager.pushManager;
                NotificationRouter router = NotificationRouter.getInstance();
                RemoteMessage message = pushManager.createFakeMessage(activity, "URL",
                        "https://www.maps-app.example/travel-guides/london-travel-guide/");
                router.showNotification(activity, message);
                break;
            }
            case 5: {
                CarriageExitManager manager = CarriageExitManager.getInstance();
                FragmentActivity activity = fragment.getActivity();
                AppUtils.logDebug("f", "fakeLineStatusNotification");
                PushManager pushManager = (PushManager) manager.pushManager;
                NotificationRouter router = NotificationRouter.getInstance();
                RemoteMessage message = pushManager.createFakeMessage(activity, "MONITOR", null);
                router.showNotification(activity, message);
                break;
            }
            case 6: {
                CarriageExitManager manager = CarriageExitManager.getInstance();
                FragmentActivity activity = fragment.getActivity();
                AppUtils.logDebug("f", "fakeDeepLinkNotification");
                // The link uses the same scheme resource as case 2 and gives
                // "<scheme>://routeplan"; case 7 sends the path "wrong-link" instead.
                String link = activity.getString(2131952415) + "://routeplan";
                PushManager pushManager = (PushManager) manager.pushManager;
                NotificationRouter router = NotificationRouter.getInstance();
                RemoteMessage message = pushManager.createFakeMessage(activity, "DEEPLINK", link);
                router.showNotification(activity, message);
                break;
            }
            case 7: {
                CarriageExitManager manager = CarriageExitManager.getInstance();
                FragmentActivity activity = fragment.getActivity();
                AppUtils.logDebug("f", "fakeDeepLinkNotification");
                String link = activity.getString(2131952415) + "://wrong-link";
                PushManager pushManager = (PushManager) manager.pushManager;
                NotificationRouter router = NotificationRouter.getInstance();
                RemoteMessage message = pushManager.createFakeMessage(activity, "DEEPLINK", link);
                router.showNotification(activity, message);
                break;
            }
            // Instead of posting a notification, this serialises the fake message into the
            // "intentRemoteMessage" extra and passes the intent to handlePopupIntent, which runs
            // before showPopup.
            case 8: {
                CarriageExitManager manager = CarriageExitManager.getInstance();
                FragmentActivity activity = fragment.getActivity();
                AppUtils.logDebug("f", "fakePopup");
                PushManager pushManager = (PushManager) manager.pushManager;
                Intent intent = new Intent();
                intent.setAction("intentRemoteMessage");
                NotificationRouter router = NotificationRouter.getInstance();
                RemoteMessage message = pushManager.createFakeMessage(activity, "SIMPLE", null);
                intent.putExtra("intentRemoteMessage", router.serializeMessage(message));
                pushManager.handlePopupIntent(activity, intent);
                pushManager.showPopup(activity);
                break;
            }
            // Cases 13 to 16 set static status flags in DebugSettings and then rebuild the menu so
            // it shows the new values.
            case 13:
                DebugSettings.productionStatus = false;
                fragment.buildContent();
                break;
            case 14:
                DebugSettings.productionStatus = true;
                fragment.buildContent();
                break;
            case 15:
                DebugSettings.stagingStatus = false;
                fragment.buildContent();
                break;
            case 16:
                DebugSettings.stagingStatus = true;
                fragment.buildContent();
                break;
            // Does what case 12 does and also flips the "sticky" flag in the "stgstatus"
            // preferences: false becomes true and true becomes false, so a second tap turns it off
            // again while still switching to staging URLs.
            case 17: {
                AppUtils.logDebug("DebugMenuFragment", "User tapped session aware staging toggle");
                AppUtils.useStagingUrls();
                Analytics.setUserProperty("staging_user", "true");
                CarriageExitManager.getInstance().saveRegisterUrl(fragment.getContext());
                Toast.makeText(fragment.getActivity(), "Staging Server Activated across app restarts", Toast.LENGTH_SHORT).show();
                SharedPreferences prefs = fragment.requireActivity().getSharedPreferences("stgstatus", Context.MODE_PRIVATE);
                boolean sticky = prefs.getBoolean("sticky", false);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("sticky", !sticky);
                editor.apply();
                fragment.buildContent();
                break;
            }
            // Shows a dialog with latitude and longitude fields in one LinearLayout; "Set" passes
            // both fields to LocationDialogListener and "Clear" goes to DialogClickListener2 with
            // code 0.
            case 9: {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                EditText latitudeField = new EditText(fragment.getContext());
                latitudeField.setHint("Enter Latitude");
                EditText longitudeField = new EditText(fragment.getContext());
                longitudeField.setHint("Enter Longitude");
                latitudeField.setInputType(12290);
                longitudeField.setInputType(12290);
                LinearLayout layout = new LinearLayout(fragment.getContext());
                layout.setOrientation(1);
                layout.addView(latitudeField);
                layout.addView(longitudeField);
                builder.setView(layout);
                builder.setPositiveButton("Set", new LocationDialogListener(fragment, latitudeField, longitudeField));
                builder.setNegativeButton("Clear", new DialogClickListener2(fragment, 0));
                builder.show();
                break;
            }
            case 19:
                // Toggles AppUtils.urlSuffix: an empty suffix becomes "&debug=t", and any other
                // value, including null or a suffix set elsewhere, becomes empty.
                if (Objects.equals(AppUtils.urlSuffix, "")) {
                    AppUtils.urlSuffix = "&debug=t";
                    Toast.makeText(fragment.getActivity(), "debugRID added", Toast.LENGTH_LONG).show();
                    Log.d("debugRID", "added");
                } else {
                    AppUtils.urlSuffix = "";
                    Toast.makeText(fragment.getActivity(), "debugRID removed", Toast.LENGTH_LONG).show();
                    Log.d("debugRID", "removed");
                }
                break;
            // Fetches the messaging token through the router, with the handler wrapped under code
            // 11. When the handler's onText or accept runs it completes the task source, so on
            // success ShareTokenCallback logs the token and opens a share sheet, and on failure
            // the task goes to MultiTaskListener with code 1.
            case 23: {
                TaskCompletionSource source = new TaskCompletionSource<>();
                PushManager.getInstance();
                TaskResultHandler handler = new TaskResultHandler(source);
                NotificationRouter router = NotificationRouter.getInstance();
                CallbackWrapper wrapper = new CallbackWrapper(handler, 11);
                router.fetchToken(wrapper);
                source.getTask().addOnSuccessListener(new ShareTokenCallback(fragment))
                        .addOnFailureListener(new MultiTaskListener(1));
                break;
            }
            // Sends a request to the server's "pingme" endpoint with the app's user agent and the
            // tag "debug_request"; enqueue runs it asynchronously and passes the reply to the
            // fragment's pingCallback, so the toast shows right after sending and not when the
            // reply comes.
            case 18: {
                OkHttpClient client = new OkHttpClient();
                String url = AppUtils.getServerUrl(fragment.getContext(), "pingme", null);
                FirebasePerfOkHttpClient.enqueue(client.newCall(new Request.Builder().url(url)
                        .header("User-Agent", AppUtils.getUserAgent()).tag("debug_request").build()),
                        fragment.pingCallback);
                Log.d("Debug PingMe", "sent");
                Toast.makeText(fragment.getActivity(), "ping me sent", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
