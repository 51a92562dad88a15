package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.ColorFilter;
import android.os.Parcelable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.melvovio.billing.BillingManager;
import com.melvovio.subscription.library.SubscriptionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.adapter.TaggedAdapter;
import app.config.AppConfig;
import app.consent.AdState;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.FavouritesActionActivity;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PlannerJobsTest {
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** J4: the map's plan button opens the planner; two stations are picked from its search list, swapped, and planned. */
    @Test
    public void plannerPicksSwapsAndPlans() {
        HomeActivity home = planner(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Alexanderplatz", "Kochstra");
        assertEquals("Plan route|", texts(home.findViewById(R.id.btn_plan_card)));
        home.findViewById(R.id.btn_swap_locations).performClick();
        idle();
        assertEquals("Kochstraße", ((TextView) home.findViewById(R.id.start_location_input)).getText().toString());
        assertEquals("Alexanderplatz", ((TextView) home.findViewById(R.id.end_location_input)).getText().toString());
        home.findViewById(R.id.btn_plan_card).performClick();
        idle();
        assertTrue(texts(home.findViewById(R.id.mainContent)).contains("Kochstraße to Alexanderplatz"));
    }

    /** J5: the results list shows the offline journey and the server's online one; the offline one opens its legs. */
    @Test
    public void resultsOfflineAndOnlineOpenDetail() throws Exception {
        HomeActivity home = openOfflineJourney();
        String detail = texts(home.findViewById(R.id.mainContent));
        assertTrue(detail.contains("Alexanderplatz to Kochstraße"));
        assertFalse(detail, detail.contains("%1$s") || detail.contains("Route options"));
        assertEquals("Map", ((TextView) home.findViewById(R.id.sort_btn)).getText().toString());
        assertTrue(((RecyclerView) home.findViewById(R.id.route_points_list)).getAdapter().getItemCount() > 0);
    }

    /** J5, server down: the offline journey is listed; tapping it shows its legs and the change at Stadtmitte. */
    @Test
    public void offlineJourneyOpensItsLegsAndChange() throws Exception {
        String detail = openFirstJourney(plan());
        assertTrue(detail, detail.contains("Alexanderplatz|U2 towards Zoologischer Garten|"));
        assertTrue(detail, detail.contains("Stadtmitte|U6 towards Mehringdamm|"));
        assertTrue(detail, detail.contains("Kochstraße|"));
    }

    /** J4: planning with no end station shakes the empty end field and opens no results. */
    @Test
    public void planWithoutEndShakesEndField() {
        HomeActivity home = planner(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Alexanderplatz", null);
        home.findViewById(R.id.btn_plan_card).performClick();
        assertNotNull(home.findViewById(R.id.layout_end_location).getAnimation());
        assertNull(home.findViewById(R.id.layout_start_location).getAnimation());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("RoutePlannerSelectFragment"));
    }

    /** J4: the service-period button lists timezones.dat's periods; the one picked (not the default) goes with the plan. */
    @Test
    public void servicePeriodPickedGoesWithThePlan() {
        HomeActivity home = planner(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Alexanderplatz", "Kochstra");
        home.findViewById(R.id.route_planner_timezone_button).performClick();
        idle();
        AlertDialog periods = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sundays", periods.getListView().getAdapter().getItem(2).toString());
        periods.getListView().performItemClick(null, 2, 2);
        home.findViewById(R.id.btn_plan_card).performClick();
        idle();
        assertEquals(4, home.getSupportFragmentManager().findFragmentByTag("RoutePlannerSelectFragment").getArguments().getInt("timezone"));
        assertTrue(texts(home.findViewById(R.id.recyclerView)).contains("From the timetable"));
    }

    /** J5b: carriage exits stay locked unpaid; after a verified purchase the app fetches them and the detail shows them. */
    @Test
    public void carriageExitsOnlyBehindPurchase() throws Exception {
        startServer();
        SubscriptionManager.getInstance().purchases.clear();
        AppConfig.getInstance().exitManager = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String locked = openFirstJourney(plan(home, "Kochstra", "Alexanderplatz"));
        assertTrue(locked, locked.contains("with Premium"));
        assertFalse(locked, locked.contains("Weltzeituhr"));

        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"v2_annual\",\"purchaseState\":0,\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        new BillingManager(home, SubscriptionManager.getInstance().billingListener, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                        Collections.singletonList(new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP))));
        try {
            HomeActivity paid = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor(() -> paid.getSharedPreferences("CarriageExitPrefs", 0).getString("json", null) != null);
            String open = openFirstJourney(plan(paid, "Kochstra", "Alexanderplatz"));
            assertTrue(open, open.contains("Board the Middle carriage for the exit|Alexanderplatz|Carriage 2||Alexanderplatz / Weltzeituhr|"));
        } finally {
            SubscriptionManager.getInstance().purchases.clear();
            TaggedAdapter.adsPurchased = false;
            AdState.getInstance().adsRemoved = false;
        }
    }

    /** J6: a journey detail's favourite button saves the route; the favourites screen lists it after a restart, opens, renames and removes it. */
    @Test
    public void favouriteRouteSavedListedOpenedRenamedRemoved() throws Exception {
        HomeActivity home = openOfflineJourney();
        ImageButton star = home.findViewById(R.id.favourite_button);
        ColorFilter unsaved = star.getColorFilter();
        star.performClick();
        idle();
        assertNotEquals(unsaved, star.getColorFilter());
        HomeActivity again = favourites();
        String listed = texts(again.findViewById(R.id.mainContent));
        assertTrue(listed.contains("Alexanderplatz to Kochstraße"));
        assertTrue(listed, listed.contains("Plan a route|") && !listed.contains("Route options"));
        ((RecyclerView) again.findViewById(R.id.favourites_routes_list)).getChildAt(0).performClick();
        idle();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("route-result"));
        assertEquals("Alexanderplatz", ((TextView) again.findViewById(R.id.start_location_input)).getText().toString());
        assertEquals("Kochstraße", ((TextView) again.findViewById(R.id.end_location_input)).getText().toString());

        again = favourites();
        again.findViewById(R.id.favourites_reorder_button).performClick();
        RecyclerView routes = again.findViewById(R.id.favourites_routes_list);
        idle();
        assertTrue(texts(routes), texts(routes).contains("Remove|"));
        routes.getChildAt(0).performClick();
        Intent rename = shadowOf(again).getNextStartedActivityForResult().intent;
        FavouritesActionActivity action = Robolectric.buildActivity(FavouritesActionActivity.class, rename).setup().get();
        action.changeButtonClicked(null);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCurrentFocus()).setText("Commute");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(again).receiveResult(rename, shadowOf(action).getResultCode(), shadowOf(action).getResultIntent());
        idle();
        assertEquals("Commute", FavouriteManager.loadFavourites(again).get(0).name);
        assertTrue(texts(routes).contains("Commute"));
        routes.getChildAt(0).findViewById(R.id.row_favorite_edit_layout).performClick();
        idle();
        assertEquals(0, routes.getAdapter().getItemCount());
        assertTrue(FavouriteManager.loadFavourites(again).isEmpty());
    }

    /** J7 and J9: the station screen's home row stores the home station; the "get me home" shortcut plans there. */
    @Test
    public void homeStationAndShortcut() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.openStationInfo(8);
        idle();
        home.findViewById(R.id.home_station_row).performClick();
        idle();
        assertEquals("Kochstraße", FavouriteLocationManager.getHomeLocation(home).getName());
        assertEquals("Kochstraße", plannedTo(home, "favouritesHome"));
    }

    /** J7 and J9: the favourites screen's work card picks a station in search; it is kept, shown on the card, and the work shortcut plans there. */
    @Test
    public void workStationFromFavouritesCard() {
        HomeActivity home = favourites();
        home.findViewById(R.id.favourites_work_card).performClick();
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("SEARCH_RESULT_PARCELABLE", (Parcelable) new StationSearchResult("Mehringdamm", (short) 10, SearchableLocation.Type.STATION));
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, picked);
        idle();
        assertEquals("Mehringdamm", FavouriteLocationManager.getWorkLocation(home).getName());
        assertEquals("Mehringdamm", ((TextView) favourites().findViewById(R.id.favourites_work_name)).getText().toString());
        assertEquals("Mehringdamm", plannedTo(home, "favouritesWork"));
    }

    /** J30: with the first prompt seen, leaving a planned journey prompts for a review on the 8th start, not on the 7th. */
    @Test
    public void ratingPromptAfterEnoughSessions() {
        AppUtils.consumerFlowDisabled = false;
        SharedPreferences rating = RuntimeEnvironment.getApplication().getSharedPreferences("AppRatingPreferences", 0);
        rating.edit().putInt("ratingPromptSessionCount", 6).putBoolean("hasSeenInitialRating", true).apply();
        for (int start = 7; start <= 8; start++) {
            HomeActivity home = plan(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Alexanderplatz", "Kochstra");
            ((ViewGroup) home.findViewById(R.id.materialToolbar)).getChildAt(0).performClick();
            idle();
            assertEquals(start == 8, rating.getBoolean("stepTwoHasBeenSeen", false));
            assertEquals(start - 7, rating.getInt("numberOverallRatingShows", 0));
            assertEquals(8 - start, rating.getInt("numberIntermediateSessions", -1));
        }
    }

    /** Launches the home screen shortcut with this id; answers the planner's destination. */
    private static String plannedTo(HomeActivity home, String id) {
        Intent shortcut = null;
        for (ShortcutInfo info : home.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals(id)) shortcut = info.getIntent();
        }
        HomeActivity launched = Robolectric.buildActivity(HomeActivity.class, shortcut).setup().get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertNotNull(launched.getSupportFragmentManager().findFragmentByTag("d"));
        return ((TextView) launched.findViewById(R.id.end_location_input)).getText().toString();
    }

    private void startServer() throws Exception {
        try {
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
        } catch (java.net.BindException e) {
            // another run's stand-in answers on that port
        }
    }

    private static HomeActivity favourites() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.showMenuFragment(R.id.drawer_favourites, null);
        idle();
        return home;
    }

    /** Plans Alexanderplatz to Kochstrasse with the server up; once the live journeys are listed too, opens the offline journey. */
    private HomeActivity openOfflineJourney() throws Exception {
        startServer();
        HomeActivity home = plan();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("Live journeys"));
        assertTrue(texts(list).contains("Live journeys"));
        assertTrue(texts(home.findViewById(R.id.mainContent)).contains("|Pull down to refresh the journeys|"));
        list.getChildAt(1).performClick();
        idle();
        return home;
    }

    private static HomeActivity plan() {
        return plan(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Alexanderplatz", "Kochstra");
    }

    /** Opens the planner from the map and picks its stations (to: none when null). */
    private static HomeActivity planner(HomeActivity home, String from, String to) {
        home.findViewById(R.id.mapZoomOut).performClick();
        idle();
        pick(home, R.id.start_location_input, from);
        if (to != null) pick(home, R.id.end_location_input, to);
        return home;
    }

    private static HomeActivity plan(HomeActivity home, String from, String to) {
        planner(home, from, to).findViewById(R.id.btn_plan_card).performClick();
        idle();
        return home;
    }

    /** Taps the first offline journey (the row after the list's first header) and gives the detail's texts. */
    private static String openFirstJourney(HomeActivity home) throws InterruptedException {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> {
            list.scrollToPosition(1);
            return list.findViewHolderForAdapterPosition(1) != null;
        });
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        return texts(home.findViewById(R.id.mainContent));
    }

    private static void pick(Activity home, int field, String query) {
        EditText input = home.findViewById(field);
        input.requestFocus();
        input.setText(query);
        idle();
        RecyclerView list = home.findViewById(R.id.route_planner_search_field).findViewById(R.id.search_results_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!shown.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
