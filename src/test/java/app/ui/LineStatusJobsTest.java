/*
 * Robolectric tests that drive HomeActivity through its drawer and push-message entry points, then
 * read back what the screen shows or what the app saved in its preferences. Tests that need the
 * API start ApiServer on ApiServer.DEFAULT_PORT through onApiPort, which keeps retrying while
 * another run holds the port. Each test must keep what it started in the server or downServer
 * field, because the @After method closes only those. Screen checks go through waitForText, which
 * idles the main looper and flattens every visible TextView into one '|'-separated string. Push
 * tests hand a data Bundle to FirebaseMessagingService and replay the notification's tap intent
 * into a new activity.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.notifications.FirebaseMessagingService;
import com.melvovio.notifications.InternalNotificationActivity;

import java.net.BindException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;
import app.pellavan.CarriageExitManager;
import app.push.PushManager;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager;
import uk.co.teldera.isubway.model.linestatus.LineStatusManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.ServiceStatusPlannedWebviewActivity;
import uk.co.teldera.isubway.ui.view.CircleButton;

@RunWith(RobolectricTestRunner.class)
public class LineStatusJobsTest {
    /**
     * Set by tests that start ApiServer and stopped after each test, so the port is free for the
     * next one.
     */
    private ApiServer server;

    /**
     * A bare socket on the API port that accepts every connection and drops it at once, so the app
     * reaches no working server; closing it after the test also ends the accept thread.
     */
    private ServerSocket downServer;

    /** Binds the app's API port; other test runs on this machine may hold it for a while. */
    static <T> T onApiPort(Callable<T> bind) throws Exception {
        // The retry window is 60 seconds, and only BindException is retried; any other failure
        // goes straight to the caller. Past the deadline the last BindException is rethrown.
        // Example: if the port is freed after 3 s, the 16th attempt binds it, after 15 sleeps of
        // 200 ms.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return bind.call();
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Both fields are null-checked because each test starts at most one of them, and some tests
     * start neither.
     */
    @After
    public void stopServers() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (downServer != null) {
            downServer.close();
        }
    }

    private HomeActivity openLineStatus() throws Exception {
        LineNotificationManager.instance = null; // the saved lines as a fresh process reads them
        // Started before the activity is built, so it is already listening when the line status
        // screen opens below.
        server = onApiPort(() -> ApiServer.start(ApiServer.DEFAULT_PORT));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MXDrawerLayout drawer = home.findViewById(R.id.activity_home_drawer);
        // Selects the line status drawer item as a tap would, with null as the third argument.
        MXDrawerLayout.handleItemSelectClick(drawer, drawer.getDrawerItemById(R.id.drawer_lined_status), null);
        return home;
    }

    /** The drawer's line status row shows each line's status now and, picked in the period bar, at the weekend. */
    @Test
    public void drawerLineStatusShowsServerStatuses() throws Exception {
        HomeActivity home = openLineStatus();
        // waitForText returns the whole flattened screen, so the U6 check can match anywhere on
        // it.
        String shown = waitForText(home, "Minor Delays");
        assertTrue(shown, shown.contains("U6"));

        // Tapping the period layout opens a list dialog; position 1 is the entry whose choice
        // makes "This weekend" appear.
        home.findViewById(R.id.line_status_period_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shown = waitForText(home, "Part Closure");
        // U6 must be gone, which shows that the weekend statuses replaced the list rather than
        // being added to it.
        assertTrue(shown, shown.contains("This weekend") && shown.contains("Reduced Service") && !shown.contains("U6"));
    }

    /** The bell on a line row keeps the line's alerts in LineNotificationPrefs. */
    @Test
    public void bellOnLineRowKeepsTheLine() throws Exception {
        HomeActivity home = openLineStatus();
        waitForText(home, "Minor Delays");
        // row() finds the laid-out row whose txt_line reads U6; its iv_notification view is the
        // bell.
        row(home, "U6").findViewById(R.id.iv_notification).performClick();
        // The saved value is the lower-case "u6", even though the row shows "U6".
        assertEquals("u6", home.getSharedPreferences("LineNotificationPrefs", 0).getString("Lines", ""));
    }

    /** With a saved line, the customise card leads to custom days and times that are saved and kept. */
    @Test
    public void customAlertDaysAndTimesAreKept() throws Exception {
        // commit() writes synchronously, so the saved line is stored before openLineStatus resets
        // the manager and builds the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("LineNotificationPrefs", 0).edit().putString("Lines", "u6").commit();
        HomeActivity home = openLineStatus();
        waitForText(home, "Minor Delays");
        home.findViewById(R.id.customise_text).performClick();
        // fragment() fails unless the tagged fragment exists and is resumed, so each lookup also
        // checks that the screen changed.
        LineNotificationSettingsFragment options = (LineNotificationSettingsFragment) fragment(home, "NotificationSettings");
        options.customRb.performClick();
        options.customizeButton.performClick();
        NotificationSettingsFragment custom = (NotificationSettingsFragment) fragment(home, "NotificationCustomSettingsFragment");
        // Saturday is pressed before saving, so the expected Days value lists Monday to Friday
        // plus Saturday.
        custom.getView().findViewById(R.id.button_sat).setPressed(true);
        // Only the early-morning box is clicked; the later check also expects midday on and late
        // evening off, states this test never touches.
        custom.earlyMorningBox.performClick();
        custom.saveButton.performClick();
        // Runs the work the save posted before the preferences are read.
        ShadowLooper.idleMainLooper();
        assertEquals("monday,tuesday,wednesday,thursday,friday,saturday", home.getSharedPreferences("LineNotificationPrefs", 0).getString("Days", ""));

        // Looked up again after saving, so the checks see the options fragment that is now resumed
        // and its saved choice.
        options = (LineNotificationSettingsFragment) fragment(home, "NotificationSettings");
        assertTrue(options.customRb.isChecked());
        options.customizeButton.performClick();
        custom = (NotificationSettingsFragment) fragment(home, "NotificationCustomSettingsFragment");
        assertTrue(custom.earlyMorningBox.isChecked() && custom.middayBox.isChecked() && !custom.lateEveningBox.isChecked());
        assertTrue(((CircleButton) custom.getView().findViewById(R.id.button_sat)).selected);
    }

    private static androidx.fragment.app.Fragment fragment(HomeActivity home, String tag) {
        // Idles first so pending fragment transactions commit; a missing or unresumed fragment
        // fails with the tag as the message.
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.Fragment shown = home.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, shown != null && shown.isResumed());
        return shown;
    }

    /** The row of the line status list that shows the line's name. */
    private static View row(HomeActivity home, String line) {
        // Only laid-out rows are children of the list, so a line scrolled out of view is not found
        // and the AssertionError is thrown.
        RecyclerView list = home.findViewById(R.id.line_status_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_line);
            if (name != null && name.getText().toString().equals(line)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + line);
    }

    /** Server down: the screen says that no status is available instead of a list. */
    @Test
    public void serverDownShowsNoStatus() throws Exception {
        LineStatusManager.instance = null;
        // Uses the same port retry as the real server, since an earlier test may still hold the
        // port.
        downServer = onApiPort(() -> new ServerSocket(ApiServer.DEFAULT_PORT));
        // The loop closes each accepted connection at once; it ends when stopServers closes the
        // socket and accept() throws.
        new Thread(() -> {
            try {
                while (true) {
                    downServer.accept().close();
                }
            } catch (Exception closed) {
                // the test is over
            }
        }).start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MXDrawerLayout drawer = home.findViewById(R.id.activity_home_drawer);
        MXDrawerLayout.handleItemSelectClick(drawer, drawer.getDrawerItemById(R.id.drawer_lined_status), null);
        // The expected text comes from the string resource, so the check follows whatever that
        // resource holds.
        String shown = waitForText(home, home.getString(R.string.line_status_empty));
        // With U6 absent, no status list appeared next to the empty message.
        assertFalse(shown, shown.contains("U6"));
    }

    /** The drawer's planned changes row opens the planned changes page. */
    @Test
    public void drawerPlannedChangesLoadsItsPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MXDrawerLayout drawer = home.findViewById(R.id.activity_home_drawer);
        MXDrawerLayout.handleItemSelectClick(drawer, drawer.getDrawerItemById(R.id.drawer_planned_changes), null);
        // This drawer item starts an activity instead of showing a fragment; its intent is
        // replayed to build ServiceStatusPlannedWebviewActivity.
        Intent started = shadowOf(home).getNextStartedActivity();
        ServiceStatusPlannedWebviewActivity page = Robolectric.buildActivity(ServiceStatusPlannedWebviewActivity.class, started).setup().get();
        assertEquals(home.getString(R.string.planned_services_changes_url_2026_down), shadowOf(page.webView).getLastLoadedUrl());
    }

    /** A MONITOR message's tap opens line status; a SIMPLE message's tap opens the in-app message. */
    @Test
    public void pushMessagesShowNotificationsThatOpenTheApp() {
        // notify posts the notification with id 1 and returns its tap intent, which launches
        // HomeActivity here.
        Intent monitorTap = notify("MONITOR", "1", "U6 delays");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, monitorTap).setup().get();
        // Idles through one second of looper time, so work posted with a delay inside that second
        // runs before the fragment is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("LineStatusFragment").isAdded());

        // Message id 2 gives a separate notification id, so the first notification is not
        // replaced.
        Intent simpleTap = notify("SIMPLE", "2", "Welcome");
        home = Robolectric.buildActivity(HomeActivity.class, simpleTap).setup().get();
        ShadowLooper.idleMainLooper();
        // A SIMPLE tap starts InternalNotificationActivity and carries the message as the
        // intentRemoteMessage bundle.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(InternalNotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Welcome", opened.getBundleExtra("intentRemoteMessage").getString("mxd_title"));
    }

    /** The launcher registers the device's messaging token at the push register URL. */
    @Test
    public void launchRegistersThePushToken() throws Exception {
        PushManager.instance = null; // a fresh process: no registration pending yet
        CarriageExitManager.instance = null;
        server = onApiPort(() -> ApiServer.start(ApiServer.DEFAULT_PORT));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The token the app must send is read from the same FirebaseMessaging instance.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Registration may finish after setup() returns, so the test polls for up to 20 s, idling
        // the looper every 50 ms. If nothing arrives, iterator().next() throws before the assert
        // runs.
        long deadline = System.currentTimeMillis() + 20000;
        while (server.registrations.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Only the first registration is checked; its "token" entry must equal the device token.
        assertEquals(token, server.registrations.values().iterator().next().get("token"));
    }

    /** Delivers a data message as the messaging service gets it; returns the tap intent of the notification shown. */
    private static Intent notify(String type, String id, String title) {
        // mxd_msg_id is parsed with Integer.parseInt below to find the posted notification, so it
        // must be a decimal string.
        Bundle data = new Bundle();
        data.putString("mxd_type", type);
        data.putString("mxd_msg_id", id);
        data.putString("mxd_title", title);
        data.putString("mxd_body", "Body of " + title);
        data.putString("mxd_action", "linestatus");
        // Calls onMessageReceived directly on a service built by Robolectric, without going
        // through Firebase delivery.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(Integer.parseInt(id));
        assertEquals(title, shadowOf(shown).getContentTitle().toString());
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, which
        // callers launch HomeActivity with.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    static String waitForText(HomeActivity home, String wanted) throws InterruptedException {
        // Polls every 50 ms for up to five seconds; each pass idles the looper and rebuilds the
        // text from scratch, so text that has gone away no longer matches. On timeout the error
        // shows the last text seen.
        long deadline = System.currentTimeMillis() + 5000;
        String shown = "";
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            StringBuilder texts = new StringBuilder();
            collect(home.getWindow().getDecorView(), texts);
            shown = texts.toString();
            if (shown.contains(wanted)) {
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + wanted + " in " + shown);
    }

    /**
     * Walks the view tree depth-first; a view that is not VISIBLE is skipped together with all its
     * children. Each TextView adds its text and '|', so labels "U6" and "Minor Delays" give
     * "U6|Minor Delays|"; buttons count too, since Button extends TextView.
     */
    static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
