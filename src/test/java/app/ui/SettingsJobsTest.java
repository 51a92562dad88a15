package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

/** Area N jobs (settings, map centre, support e-mail, about, debug menu, drawer links) from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private HomeActivity home;

    private HomeActivity start() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** A tap on the drawer row with this id, through HomeActivity's drawer click handling. */
    private void tapDrawer(int id) {
        MXDrawerLayout drawer = home.findViewById(R.id.activity_home_drawer);
        home.onDrawerItemSelected(drawer.getDrawerItemById(id));
        ShadowLooper.idleMainLooper();
    }

    private Fragment shown(String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(tag, fragment.isVisible());
        return fragment;
    }

    private void tap(Fragment fragment, int id) {
        tap(fragment.requireView().findViewById(id));
    }

    /** Settings rows take their taps from the touch itself. */
    private static void tap(View view) {
        if (view instanceof uk.co.teldera.isubway.ui.view.SettingsRow) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        } else {
            view.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent started = null;
        for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            started = nextStarted();
        }
        assertNotNull(started);
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Intent nextStarted() {
        return shadowOf((Activity) home).getNextStartedActivity();
    }

    /** The analytics switch turned off is stored and shown off on the next visit; privacy and share rows. */
    @Test
    public void settingsKeepsAnalyticsOptOut() {
        start();
        tapDrawer(R.id.drawer_settings);
        Fragment settings = shown("V0");
        SwitchCompat analytics = settings.requireView().findViewById(R.id.settings_analytics_switch);
        assertTrue(analytics.isChecked());
        analytics.performClick();
        assertFalse(home.getSharedPreferences("Analytics", Context.MODE_PRIVATE).getBoolean("UserOptedIn", true));

        tapDrawer(R.id.drawer_map);
        tapDrawer(R.id.drawer_settings);
        settings = shown("V0");
        assertFalse(((SwitchCompat) settings.requireView().findViewById(R.id.settings_analytics_switch)).isChecked());

        tap(settings, R.id.settings_share_row);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getPackageName()));
    }

    /** About from settings (its toolbar arrow and the web page's light on the dark bar); its hidden row and the password "dragons" open the debug menu, whose toggles are stored; a fake location left empty keeps the one there was. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aboutHiddenPasswordOpensDebugMenu() {
        start();
        tapDrawer(R.id.drawer_settings);
        tap(shown("V0"), R.id.settings_about_row);
        Fragment about = shown("AboutFragment");
        java.util.Set<Integer> light = java.util.Set.of(home.getColor(R.color.map_toolbar_text));
        assertEquals(light, StationJobsTest.opaqueColours(((androidx.appcompat.widget.Toolbar) about.requireView().findViewById(R.id.toolbar)).getNavigationIcon()));
        assertTrue(((TextView) about.requireView().findViewById(R.id.tv_copyright_info)).getText().length() > 0);
        assertTrue(StationJobsTest.texts(about.requireView().findViewById(R.id.rate_this_app)).contains("4.1.3 (88)"));
        tap(about, R.id.website);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        tap(about, R.id.acknowledgements);
        Activity page = Robolectric.buildActivity(uk.co.teldera.isubway.ui.GenericWebViewActivity.class, nextStarted()).setup().visible().get();
        View bar = page.findViewById(R.id.toolbar);
        assertEquals(0, bar.getTop());
        assertEquals(bar.getBottom(), page.findViewById(R.id.webViewContainer).getTop());
        assertTrue(StationJobsTest.texts(bar).contains(home.getString(R.string.label_acknowledgements)));
        assertEquals(light, StationJobsTest.opaqueColours(((androidx.appcompat.widget.Toolbar) bar).getNavigationIcon()));

        View beta = about.requireView().findViewById(R.id.beta_map);
        for (int i = 0; i < 4; i++) {
            about.requireView().findViewById(R.id.secretCard).performLongClick();
        }
        assertEquals(View.VISIBLE, beta.getVisibility());
        enterDebugPassword(beta, "nope");
        assertTrue(about.isVisible());
        enterDebugPassword(beta, " Dragons ");
        Fragment debug = shown("DebugMenuFragment");
        boolean logs = home.getSharedPreferences("sub_log_prefs", Context.MODE_PRIVATE).getBoolean("sub_logs_enabled", true);
        java.util.ArrayList<View> titles = new java.util.ArrayList<>();
        debug.requireView().findViewsWithText(titles, "Subscriptions", View.FIND_VIEWS_WITH_TEXT);
        tap(((android.view.ViewGroup) titles.get(0).getParent()).getChildAt(1));
        clickButton(debug.requireView(), "Subscription logs: " + (logs ? "on" : "off"));
        assertEquals(!logs, home.getSharedPreferences("sub_log_prefs", Context.MODE_PRIVATE).getBoolean("sub_logs_enabled", true));

        // a fake location set with empty fields keeps the location there was
        double[] before = AppUtils.cachedCoordinates;
        titles.clear();
        debug.requireView().findViewsWithText(titles, "Other", View.FIND_VIEWS_WITH_TEXT);
        tap(((android.view.ViewGroup) titles.get(0).getParent()).getChildAt(1));
        clickButton(debug.requireView(), "Fake current location");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(before, AppUtils.cachedCoordinates);
    }

    private void enterDebugPassword(View betaRow, String password) {
        tap(betaRow);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(password);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickButton(View root, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        tap(found.get(0));
    }

    /** The support row e-mails the app's details to the address in the strings, or to remote config's support_email once set. */
    @Test
    public void supportRowSendsEmail() throws Exception {
        start();
        tapDrawer(R.id.drawer_settings);
        tap(shown("V0"), R.id.settings_support_email_row);
        Intent mail = awaitStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(home.getString(R.string.everything_here), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.app_name) + " v4.1.3 (88)"));

        java.nio.file.Files.write(new java.io.File(home.getFilesDir(), "remote_config.json").toPath(), "{\"support_email\": \"help@remote.example\"}".getBytes());
        app.remoteconfig.RemoteConfig.getInstance().refresh();
        tap(shown("V0"), R.id.settings_support_email_row);
        assertEquals("help@remote.example", awaitStarted().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Resetting the tooltips, once confirmed, marks every tooltip unseen. */
    @Test
    public void resetTooltipsMarksThemUnseen() {
        start();
        uk.co.teldera.isubway.utils.AppUtils.markTooltipSeen(home, uk.co.teldera.isubway.utils.Tooltips.Tooltip.STATION_INFO_1);
        tapDrawer(R.id.drawer_settings);
        tap(shown("V0"), R.id.settings_tooltips_row);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(home.getSharedPreferences("helpful_tooltips", Context.MODE_PRIVATE).getBoolean(uk.co.teldera.isubway.utils.Tooltips.Tooltip.STATION_INFO_1.key, true));
    }

    /** A stored station centre is shown checked with its name; choosing the default drops the station. */
    @Test
    public void mapCentreDefaultDropsStoredStation() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        uk.co.teldera.isubway.model.FavouriteManager.setMapCentreSetting(context, "station");
        context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE).edit().putInt("MapCentreStation", 5).commit();
        start();
        tapDrawer(R.id.drawer_settings);
        tap(shown("V0"), R.id.settings_map_centre_row);
        uk.co.teldera.isubway.ui.HomeLocationFragment centre = (uk.co.teldera.isubway.ui.HomeLocationFragment) shown("MapCentre");
        assertTrue(centre.stationOption.isChecked());
        assertEquals("Zoologischer Garten", centre.stationNameText.getText().toString());
        centre.defaultOption.performClick();
        assertEquals("default", uk.co.teldera.isubway.model.FavouriteManager.getMapCentreSetting(context));
        assertEquals(-1, uk.co.teldera.isubway.model.FavouriteManager.getMapCentreStation(context));
    }

    /** "More apps" opens the publisher's store page; the balance row opens the top-up page outside the app. */
    @Test
    public void drawerLinksOpenOutside() {
        start();
        tapDrawer(R.id.drawer_more_apps);
        assertTrue(nextStarted().getDataString().startsWith("https://play.google.com/store/apps/dev"));
        tapDrawer(R.id.drawer_balance);
        assertEquals(home.getString(R.string.url_oyster_topup), nextStarted().getDataString());
    }

    /** The station picked for the map centre is stored, named on the screen, and the map opens there. */
    @Test
    public void mapCentreStationOpensMapThere() {
        start();
        int defaultX = ((app.geometry.MapFragment) shown("MXMapFragment")).tileView.getCentre().x;
        tapDrawer(R.id.drawer_settings);
        tap(shown("V0"), R.id.settings_map_centre_row);
        uk.co.teldera.isubway.ui.HomeLocationFragment centre = (uk.co.teldera.isubway.ui.HomeLocationFragment) shown("MapCentre");
        centre.stationOption.performClick();
        Intent search = nextStarted();
        assertEquals(uk.co.teldera.isubway.ui.SearchActivity.class.getName(), search.getComponent().getClassName());
        Intent result = new Intent()
                .putExtra("SEARCH_RESULT_PARCELABLE", (android.os.Parcelable) new uk.co.teldera.isubway.model.StationSearchResult("Alexanderplatz", (short) 0, uk.co.teldera.isubway.model.SearchableLocation.Type.STATION))
                .putExtra("SEARCH_RESULT_TYPE", (android.os.Parcelable) uk.co.teldera.isubway.model.SearchableLocation.Type.STATION);
        shadowOf((Activity) home).receiveResult(search, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertEquals("station", uk.co.teldera.isubway.model.FavouriteManager.getMapCentreSetting(home));
        centre.onPause();
        centre.onResume();
        assertEquals("Alexanderplatz", centre.stationNameText.getText().toString());

        start();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(defaultX != ((app.geometry.MapFragment) shown("MXMapFragment")).tileView.getCentre().x);
    }
}
