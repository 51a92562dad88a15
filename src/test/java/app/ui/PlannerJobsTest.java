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
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.exits.CarriageExit;
import app.exits.LineList;
import app.route2.RoutePlannerState;
import playservices.PlayServicesDevice;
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
import uk.co.teldera.isubway.ui.view.HorizontalRouteSchematicView;
import uk.co.teldera.isubway.utils.AppUtils;

public class PlannerJobsTest extends PlayServicesDevice {
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The map's plan button opens the planner; two stations are picked from its search list, swapped, and planned. */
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

    /** The results list shows the offline journey and the server's online one; the offline one opens its legs. */
    @Test
    public void resultsOfflineAndOnlineOpenDetail() throws Exception {
        HomeActivity home = openOfflineJourney();
        String detail = texts(home.findViewById(R.id.mainContent));
        assertTrue(detail.contains("Alexanderplatz to Kochstraße"));
        assertFalse(detail, detail.contains("%1$s") || detail.contains("Route options"));
        assertEquals("Map", ((TextView) home.findViewById(R.id.sort_btn)).getText().toString());
        assertTrue(((RecyclerView) home.findViewById(R.id.route_points_list)).getAdapter().getItemCount() > 0);
    }

    /** Server down: the offline journey is listed; tapping it shows its legs and the change at Stadtmitte. */
    @Test
    public void offlineJourneyOpensItsLegsAndChange() throws Exception {
        String detail = openFirstJourney(plan());
        assertTrue(detail, detail.contains("Alexanderplatz|U2 towards Zoologischer Garten|"));
        assertTrue(detail, detail.contains("Stadtmitte|U6 towards Mehringdamm|"));
        assertTrue(detail, detail.contains("Kochstraße|"));
    }

    /** Planning with no end station shakes the empty end field and opens no results. */
    @Test
    public void planWithoutEndShakesEndField() {
        HomeActivity home = planner(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Alexanderplatz", null);
        home.findViewById(R.id.btn_plan_card).performClick();
        assertNotNull(home.findViewById(R.id.layout_end_location).getAnimation());
        assertNull(home.findViewById(R.id.layout_start_location).getAnimation());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("RoutePlannerSelectFragment"));
    }

    /** The service-period button lists timezones.dat's periods; the one picked (not the default) goes with the plan. */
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

    /** The carriage strip draws a carriage numbered 4 or more with the last label. */
    @Test
    public void carriageStripDrawsCarriagesFromFourOn() {
        LineList exits = new LineList();
        CarriageExit fourth = new CarriageExit();
        fourth.number = 4;
        exits.items.add(fourth);
        RouteSegmentView strip = new RouteSegmentView(RuntimeEnvironment.getApplication(), null, 5, exits);
        strip.draw(new Canvas(Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888)));
    }

    /** Carriage exits stay locked unpaid; after a verified purchase the app fetches them and the detail shows them. */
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

    /** A journey detail's favourite button saves the route; the favourites screen lists it after a restart, opens, renames and removes it. */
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

    /** The station screen's home row stores the home station; the "get me home" shortcut plans from the device's location there. */
    @Test
    public void homeStationAndShortcut() throws Exception {
        HomeActivity home = homeStation();
        assertEquals("Kochstraße", FavouriteLocationManager.getHomeLocation(home).getName());
        StationJobsTest.deviceLocation(StationJobsTest.near(0));
        HomeActivity launched = shortcut(home, "favouritesHome");
        assertEquals("Current location", ((TextView) launched.findViewById(R.id.start_location_input)).getText().toString());
        assertEquals("Kochstraße", ((TextView) launched.findViewById(R.id.end_location_input)).getText().toString());
        launched.findViewById(R.id.btn_plan_card).performClick();
        idle();
        assertTrue(texts(launched.findViewById(R.id.mainContent)).contains("Current location to Kochstraße"));
        // the journey starts at the station nearest the device
        String journey = openFirstJourney(launched);
        assertTrue(journey, journey.contains("Alexanderplatz|Nearest station to Current location|U2 towards Zoologischer Garten|"));
    }

    /** Without a device location, the locate button highlights no station and the home shortcut leaves the start empty. */
    @Test
    public void noDeviceLocationLeavesLocateAndShortcutWithoutStart() {
        StationJobsTest.deviceLocation(null);
        HomeActivity home = homeStation();
        assertNull(StationJobsTest.locate(StationJobsTest.start()));
        HomeActivity launched = shortcut(home, "favouritesHome");
        assertEquals("", ((TextView) launched.findViewById(R.id.start_location_input)).getText().toString());
        assertEquals("Kochstraße", ((TextView) launched.findViewById(R.id.end_location_input)).getText().toString());
    }

    /** Kochstraße made the home station from its station screen. */
    private static HomeActivity homeStation() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.openStationInfo(8);
        idle();
        home.findViewById(R.id.home_station_row).performClick();
        idle();
        return home;
    }

    /** The favourites screen's work card picks a station in search; it is kept, shown on the card, and the work shortcut plans there. */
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

    /** With the first prompt seen, leaving a planned journey prompts for a review on the 8th start, not on the 7th. */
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

    /** "Zoo" finds Zoologischer Garten; the live journey there from Alexanderplatz, both ends served by buses 100 and 200, lists the walk and the bus (a schematic redraws for another journey, a bus leg without a colour is kept); the bus opens the bus app's store page, the walk its journey. */
    @Test
    public void liveJourneyOffersWalkAndBus() throws Exception {
        startServer();
        HomeActivity home = plan(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Alexanderplatz", "Zoo");
        assertTrue(texts(home.findViewById(R.id.mainContent)).contains("Alexanderplatz to Zoologischer Garten"));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("Live journeys"));
        int bus = -1, walk = -1;
        String rows = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String row = texts(row(list, i));
            rows += row + "\n";
            if (row.startsWith("Bus instead|") || row.startsWith("Another way|")) bus = i;
            if (row.startsWith("Walk or cycle instead|")) walk = i;
        }
        assertTrue(rows, walk >= 0);
        assertTrue(rows, bus >= 0);

        // a shown schematic redraws when its row takes another journey
        RoutePlannerResultsFragment results = (RoutePlannerResultsFragment) home.getSupportFragmentManager().findFragmentByTag("RoutePlannerSelectFragment");
        HorizontalRouteSchematicView schematic = null;
        for (int i = 0; schematic == null; i++) {
            schematic = row(list, i).findViewById(R.id.journey_result_route_schematic);
        }
        shadowOf(schematic).clearWasInvalidated();
        schematic.setRoute((RoutePlannerState) results.onlineResults.get(1), true);
        assertTrue(shadowOf(schematic).wasInvalidated());
        // a live journey whose bus leg has no service colour keeps all its legs
        RoutePlannerState live = (RoutePlannerState) results.onlineResults.get(0);
        JSONObject journey = new JSONObject(live.json.toString());
        JSONArray legs = journey.getJSONArray("leg_list");
        for (int i = 0; i < legs.length(); i++) {
            if (legs.getJSONObject(i).getString("mode").equals("SUBWAY")) {
                legs.getJSONObject(i).put("mode", "BUS").getJSONObject("service").put("code", "100").remove("line_background_color");
                break;
            }
        }
        assertTrue(journey.toString(), journey.toString().contains("\"mode\":\"BUS\""));
        assertEquals(live.stops.size(), results.singleModeLoader.parseRoute(home, journey, live.origin, live.destination).stops.size());
        row(list, bus).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.teldera.buslondon"));
        row(list, walk).performClick();
        idle();
        String detail = texts(home.findViewById(R.id.mainContent));
        assertTrue(detail, detail.matches("(?s)Alexanderplatz to Zoologischer Garten\\|72\\|.*\\|Origin\\|DEPART.*\\|Walk to Destination .*"));
    }

    /** A shipped place typed in the planner's search is found and planned to. */
    @Test
    public void placeFoundAndPlannedTo() throws Exception {
        HomeActivity home = plan(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Alexanderplatz", "Brandenburger");
        assertTrue(texts(home.findViewById(R.id.mainContent)).contains("Alexanderplatz to Brandenburger Tor"));
        String detail = openFirstJourney(home);
        assertTrue(detail, detail.contains("Potsdamer Platz|Nearest station to Brandenburger Tor|"));
    }

    /** The journey's map button opens the route map, drawn on a phone's screen: the tile placeholder under the journey, its start and end marked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void routeMapDrawsTheJourneyOnTheTiles() throws Exception {
        HomeActivity home = openOfflineJourney();
        home.findViewById(R.id.sort_btn).performClick();
        idle();
        View map = home.findViewById(R.id.tileView);
        View root = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        map.getLocationInWindow(at);
        int tile = AppUtils.loadAssetBitmap(home, "maps/subway/tiles/subway_500_000.png").getPixel(0, 0);
        int tiles = 0, starts = 0, ends = 0;
        for (int y = at[1]; y < at[1] + map.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + map.getWidth(); x++) {
                int colour = screen.getPixel(x, y);
                if (colour == tile) tiles++;
                if (colour == home.getColor(R.color.route_marker_start)) starts++;
                if (colour == home.getColor(R.color.route_marker_end)) ends++;
            }
        }
        assertTrue(tiles > map.getWidth() * map.getHeight() / 6);
        assertTrue(starts > 0);
        assertTrue(ends > 0);
    }

    /** Launches the home screen shortcut with this id; answers the planner's destination. */
    private static String plannedTo(HomeActivity home, String id) {
        return ((TextView) shortcut(home, id).findViewById(R.id.end_location_input)).getText().toString();
    }

    /** Launches the home screen shortcut with this id; answers the activity showing the planner. */
    private static HomeActivity shortcut(HomeActivity home, String id) {
        Intent shortcut = null;
        for (ShortcutInfo info : home.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals(id)) shortcut = info.getIntent();
        }
        HomeActivity launched = Robolectric.buildActivity(HomeActivity.class, shortcut).setup().get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertNotNull(launched.getSupportFragmentManager().findFragmentByTag("d"));
        return launched;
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
        assertFalse(texts(home.findViewById(R.id.mainContent)).contains("|Pull down to refresh the journeys|"));
        // the list may have scrolled on to the live journeys: back to the top, the offline one
        list.scrollToPosition(0);
        idle();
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

    /** The list's row at position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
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
