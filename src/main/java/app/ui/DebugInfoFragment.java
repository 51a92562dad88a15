/*
 * Builds a developer menu entirely in code inside the debug_content layout: onCreateView wires the
 * toolbar, finds the container and makes the view model, then buildContent fills it with titled
 * sections of buttons and info lines. Each button gets a click listener whose number selects one
 * action of that listener class, so the same number means different things in different listener
 * classes. Labels are worked out from shared preferences and static flags at build time, and
 * buildContent wipes and rebuilds the whole menu, keeping open sections by title in
 * expandedStates, so a refreshed label appears without reopening the screen.
 */
package app.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import app.ads.consent.AdConsentHelper;
import app.bridge.TaggedHolder;
import app.consent.ConsentManager;
import app.debug.DebugSettings;
import app.viewmodel.StatusViewModel;
import okhttp3.Callback;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * The developer menu (tag DebugMenuFragment): sections of buttons, each opened with its Show
 * button, that run the actions of DebugMenuClickListener, DebugMenuClickListener2 and
 * DebugMenuClickListener3. buildContent lays the menu out again after an action changed a
 * setting that a label shows.
 */
public class DebugInfoFragment extends BaseFragment {
    /**
     * Taken from ConsentManager.getInstance once, when the fragment object is built, not each time
     * the view is made.
     */
    public final ConsentManager consentManager = ConsentManager.getInstance();
    /** Whether each section is open, by title; a section not in the map is closed. */
    public final HashMap<String, Boolean> expandedStates = new HashMap<>();
    /**
     * Set in onCreateView; null before that.
     */
    public StatusViewModel viewModel;
    /**
     * The container every section is added to; buildContent does nothing while it is null, so it
     * must be set before the first build.
     */
    public LinearLayout content;

    /** Logs the answer of the server's ping request. */
    public final Callback pingCallback = new AdConsentHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_debug_info, container, false);
        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Code 0 of DebugMenuClickListener, the same action as the Back to the map button.
        toolbar.setNavigationOnClickListener(new DebugMenuClickListener(this, 0));
        content = rootView.findViewById(R.id.debug_content);
        // Built with the activity as the owner rather than this fragment.
        viewModel = new TaggedHolder((ViewModelStoreOwner) requireActivity()).createViewModelKey(StatusViewModel.class);
        // Runs after content is assigned, since buildContent returns early without it.
        buildContent();
        return rootView;
    }

    @Override
    public boolean isNavigable() {
        navigateToMap();
        return true;
    }

    /** Lays the menu out from scratch, with labels that show the current settings. */
    public void buildContent() {
        // Without a view, or while detached, there is nowhere to build, so a rebuild requested
        // then is dropped.
        if (content == null || getContext() == null) {
            return;
        }
        // Clears the old menu first; without this, every rebuild would append a second copy of all
        // sections.
        content.removeAllViews();
        Context context = requireContext();

        LinearLayout info = addSection("Info");
        // The placeholder stays until the Firebase task finishes; the same TextResultListener
        // class with the same view is attached for both success and failure.
        TextView token = addText("Push token: ...", info);
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new TextResultListener(this, token))
                .addOnFailureListener(new TextResultListener(this, token));
        TextView installation = addText("Installation id: ...", info);
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(new TextResultListener(this, installation))
                .addOnFailureListener(new TextResultListener(this, installation));
        addButton("Back to the map", new DebugMenuClickListener(this, 0), info);

        LinearLayout push = addSection("Push notifications");
        addButton("Test unlock", new DebugMenuClickListener(this, 1), push);
        addButton("Test unlock yearly trial", new DebugMenuClickListener(this, 2), push);
        addButton("Test monthly offer", new DebugMenuClickListener(this, 3), push);
        addButton("Test yearly offer", new DebugMenuClickListener(this, 4), push);
        addButton("Test line status", new DebugMenuClickListener3(this, 10), push);
        addButton("Test line status weekend", new DebugMenuClickListener3(this, 20), push);
        addButton("Test planned line status", new DebugMenuClickListener3(this, 25), push);
        addButton("Test route planner", new DebugMenuClickListener3(this, 26), push);
        addButton("Test planned service changes", new DebugMenuClickListener3(this, 27), push);
        addButton("Line status notification", new DebugMenuClickListener3(this, 2), push);
        addButton("Fake simple notification", new DebugMenuClickListener3(this, 3), push);
        addButton("Fake URL notification", new DebugMenuClickListener3(this, 4), push);
        addButton("Fake line status notification", new DebugMenuClickListener3(this, 5), push);
        addButton("Fake deep link notification", new DebugMenuClickListener3(this, 6), push);
        addButton("Fake wrong deep link notification", new DebugMenuClickListener3(this, 7), push);
        addButton("Fake popup", new DebugMenuClickListener3(this, 8), push);
        addButton("Notification page", new DebugMenuClickListener3(this, 1), push);
        // The flag is stored as text, so only "t" or "T" counts as on; a missing key reads "f" and
        // shows off.
        boolean testMode = "t".equalsIgnoreCase(context.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
                .getString("notification_test_enabled", "f"));
        // The label shows the state read above and stays fixed until the next buildContent.
        addButton("Push test mode: " + (testMode ? "on" : "off"), new DebugMenuClickListener(this, 28), push);
        addButton("Get token", new DebugMenuClickListener(this, 29), push);
        addButton("Share token", new DebugMenuClickListener3(this, 23), push);

        LinearLayout subscription = addSection("Subscriptions");
        // Defaults to true, unlike the other flags read here, so the label shows on before the key
        // is ever written.
        boolean subLogs = context.getSharedPreferences("sub_log_prefs", Context.MODE_PRIVATE).getBoolean("sub_logs_enabled", true);
        addButton("Subscription logs: " + (subLogs ? "on" : "off"), new DebugMenuClickListener(this, 5), subscription);
        // DebugMenuClickListener2 is built from a code alone, without the fragment.
        addButton("Release mode logs off", new DebugMenuClickListener2(0), subscription);
        addButton("Show upsell", new DebugMenuClickListener(this, 6), subscription);
        addButton("Manage subscriptions", new DebugMenuClickListener(this, 7), subscription);
        addButton("Remote upsell", new DebugMenuClickListener(this, 8), subscription);
        addButton("Free trial check", new DebugMenuClickListener(this, 9), subscription);
        addButton("Onboarding upsell", new DebugMenuClickListener(this, 10), subscription);
        addButton("Onboarding upsell without offer", new DebugMenuClickListener(this, 11), subscription);
        addButton("Onboarding upsell with trial", new DebugMenuClickListener(this, 13), subscription);
        addButton("Consume remove_ads", new DebugMenuClickListener2(1), subscription);
        addButton("Consume first_last", new DebugMenuClickListener2(2), subscription);
        addButton("Consume tube_exits", new DebugMenuClickListener2(3), subscription);
        addButton("Consume lifetime_saver", new DebugMenuClickListener2(4), subscription);
        addButton("Consume discount_lifetime_saver", new DebugMenuClickListener2(5), subscription);
        addButton("Consume lifetime_subscription", new DebugMenuClickListener2(6), subscription);
        addButton("Open FirstLast", new DebugMenuClickListener2(15), subscription);

        LinearLayout config = addSection("Remote config");
        addButton("Refresh remote config", new DebugMenuClickListener3(this, 0), config);
        addButton("feature_test on", new DebugMenuClickListener(this, 12), config);
        addButton("feature_test off", new DebugMenuClickListener(this, 20), config);

        LinearLayout ads = addSection("Ads");
        boolean blended = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).getBoolean("blended_ads_debug", false);
        addButton("Blended debug: " + (blended ? "on" : "off"), new DebugMenuClickListener(this, 14), ads);
        boolean adLogs = context.getSharedPreferences("AdLogPrefs", Context.MODE_PRIVATE).getBoolean("loggingEnabled", false);
        // The label and the action code come from the same flag, so the button always offers the
        // opposite of the current state: code 21 when logs are on, 22 when they are off.
        addButton(adLogs ? "Ad logs: on (turn off)" : "Ad logs: off (turn on)", new DebugMenuClickListener(this, adLogs ? 21 : 22), ads);
        addButton("Show ad logs", new DebugMenuClickListener(this, 23), ads);
        addButton("Ad inspector", new DebugMenuClickListener(this, 27), ads);
        addButton("Mediation debugger", new DebugMenuClickListener(this, 15), ads);
        addButton("Show campaign", new DebugMenuClickListener(this, 17), ads);
        addButton("Enable ad logs in ads", new DebugMenuClickListener2(7), ads);
        addButton("Test warning analytics", new DebugMenuClickListener2(8), ads);
        addButton("Interstitial notifications off", new DebugMenuClickListener(this, 18), ads);
        addButton("Interstitial notifications on", new DebugMenuClickListener(this, 19), ads);

        LinearLayout consent = addSection("Consent");
        addButton("Reset consent", new DebugMenuClickListener(this, 24), consent);
        addButton("Consent form", new DebugMenuClickListener(this, 25), consent);
        addButton("Send TCF keys", new DebugMenuClickListener(this, 26), consent);
        addButton("Restart onboarding", new DebugMenuClickListener(this, 16), consent);

        LinearLayout servers = addSection("Servers");
        addButton("Use production server", new DebugMenuClickListener3(this, 11), servers);
        addButton("Use staging server", new DebugMenuClickListener3(this, 12), servers);
        boolean sticky = context.getSharedPreferences("stgstatus", Context.MODE_PRIVATE).getBoolean("sticky", false);
        addButton("Staging across restarts: " + (sticky ? "on" : "off"), new DebugMenuClickListener3(this, 17), servers);
        // As with ad logs, the status picks the code: 13 when production is up, 14 when down;
        // staging below uses 15 and 16 the same way.
        addButton("Production status: " + (DebugSettings.productionStatus ? "up (set down)" : "down (set up)"),
                new DebugMenuClickListener3(this, DebugSettings.productionStatus ? 13 : 14), servers);
        addButton("Staging status: " + (DebugSettings.stagingStatus ? "up (set down)" : "down (set up)"),
                new DebugMenuClickListener3(this, DebugSettings.stagingStatus ? 15 : 16), servers);
        // Only a suffix equal to "" shows off; a null suffix also shows on.
        addButton("Debug rid: " + ("".equals(AppUtils.urlSuffix) ? "off" : "on"), new DebugMenuClickListener3(this, 19), servers);
        addButton("Ping", new DebugMenuClickListener3(this, 18), servers);
        addButton("Health check", new DebugMenuClickListener2(9), servers);

        LinearLayout other = addSection("Other");
        addButton("Fake current location", new DebugMenuClickListener3(this, 9), other);
        addButton("In-app messages debug on", new DebugMenuClickListener3(this, 21), other);
        addButton("In-app messages debug off", new DebugMenuClickListener3(this, 22), other);
        addButton("Test in-app card", new DebugMenuClickListener2(11), other);
        addButton("Test in-app modal", new DebugMenuClickListener2(12), other);
        addButton("Test in-app image", new DebugMenuClickListener2(13), other);
        addButton("Test in-app banner", new DebugMenuClickListener2(14), other);
        addButton("Review flow", new DebugMenuClickListener3(this, 24), other);
        addButton("Crash the app", new DebugMenuClickListener2(10), other);
    }

    /** Adds a section: its title with a Show/Hide button, and the (returned) list it opens. */
    public LinearLayout addSection(String title) {
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(18.0f);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // A title never toggled has no entry and reads as closed; because state is kept by title,
        // two sections with the same title would share it, and an open section stays open across
        // rebuilds.
        boolean expanded = Boolean.TRUE.equals(expandedStates.get(title));
        MaterialButton toggle = new MaterialButton(requireContext());
        toggle.setText(expanded ? "Hide" : "Show");
        header.addView(toggle);
        content.addView(header);

        LinearLayout section = new LinearLayout(getContext());
        section.setOrientation(LinearLayout.VERTICAL);
        // GONE rather than INVISIBLE, so a closed section takes no room in the menu.
        section.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // Added right after its header, so each list sits under its own title in content.
        content.addView(section);
        // The listener gets the title, the list and its own button; kind 1 picks its behaviour in
        // ExpandToggleListener.
        toggle.setOnClickListener(new ExpandToggleListener(this, title, section, toggle, 1));
        // Returned so the caller fills it; every button added with it goes into this section.
        return section;
    }

    public TextView addText(String text, LinearLayout layout) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        // Selectable so that a token or id shown here can be copied out.
        textView.setTextIsSelectable(true);
        layout.addView(textView);
        return textView;
    }

    public MaterialButton addButton(String label, View.OnClickListener listener, LinearLayout layout) {
        MaterialButton button = new MaterialButton(requireContext());
        button.setText(label);
        // Keeps labels as written, e.g. key names such as remove_ads, instead of the button
        // style's capitals.
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * Posts a notification whose tap opens the app's deep link to path, as a pushed deep link
     * would (e.g. "unlock/yearlytrial").
     */
    public void sendTestNotification(String path) {
        Context context = getContext();
        // Skipped when the fragment is detached, since getString needs an attached fragment.
        if (context == null) {
            return;
        }
        // The channel id comes from a string resource and is shared by every test notification.
        String channelId = getString(2131952103);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Test", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The link is a scheme taken from a string resource, then "://" and the path.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(2131952415) + "://" + path));
        // Limits the intent to this app's own package, so no other app can take the tap.
        intent.setPackage(context.getPackageName());
        // The path's hash is the request code, so each path gets its own PendingIntent and a
        // repeat for the same path updates the old one instead of adding another; FLAG_IMMUTABLE
        // is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, path.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(2131231375)
                .setContentTitle("TEST " + path)
                .setContentText("Opens " + path)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The same hash is the notification id, so sending one path twice replaces its
        // notification, while different paths show side by side.
        notificationManager.notify(path.hashCode(), builder.build());
    }
}
