package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.geometry.MapFragment;
import playservices.PlayServicesDevice;
import playservices.PlayServicesMaps;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.BetaFeedbackActivity;
import uk.co.teldera.isubway.ui.HomeActivity;

/** The map, map switcher, station search and station screens, from the launcher, on a device with Play services. */
public class StationJobsTest extends PlayServicesDevice {

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** Runs the main looper (and its clock, so the station rows take clicks) for ms of real time. */
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(300);
        return home;
    }

    static Fragment shown(HomeActivity home, String tag) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", f != null && f.isVisible());
        return f;
    }

    /** Location on, both location permissions granted, and the device's position at lat/lng (none when null). */
    static void deviceLocation(double[] latLng) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.shadows.ShadowLocationManager locations = Shadows.shadowOf(app.getSystemService(android.location.LocationManager.class));
        locations.setLocationEnabled(true);
        if (latLng != null) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(latLng[0]);
            fix.setLongitude(latLng[1]);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(fix);
        }
    }

    /** A point about 110 m north of the station. */
    static double[] near(int station) {
        uk.co.teldera.isubway.model.datamanager.LineDetails s = datasource.LineRepository.getDataManager().getStation(station);
        return new double[] {s.latitude + 0.001, s.longitude};
    }

    /** Taps the map's locate button; answers the highlighted station's point on the map, or null. */
    static int[] locate(HomeActivity home) {
        MapFragment map = (MapFragment) shown(home, "MXMapFragment");
        home.findViewById(R.id.mapZoomIn).performClick();
        idle(500);
        app.map.route.OverlayDrawer selected = map.overlayView.getSelectedStationOverlay();
        return selected == null || selected.getCurrentItem() == null ? null : new int[] {selected.getCurrentItem().x, selected.getCurrentItem().y};
    }

    /** With the device about 110 m from Kochstraße, the map's locate button selects and highlights Kochstraße. */
    @Test
    public void locateButtonHighlightsNearestStation() {
        HomeActivity home = start();
        deviceLocation(near(8));
        int[] highlighted = locate(home);
        MapFragment map = (MapFragment) shown(home, "MXMapFragment");
        uk.co.teldera.isubway.model.datamanager.SubwayDataManager dm = datasource.LineRepository.getDataManager();
        assertEquals(Integer.valueOf(8), map.viewModel.getPosition().getValue());
        assertEquals(map.scaleUpForTile(dm.getCoordX(map.getCurrentMapId(), 8)), highlighted[0]);
        assertEquals(map.scaleUpForTile(dm.getCoordY(map.getCurrentMapId(), 8)), highlighted[1]);
    }

    static HomeActivity stationInfo(int station) {
        HomeActivity home = start();
        home.openStationInfo(station);
        idle(500);
        return home;
    }

    @Test
    public void mapShowsTilesAndTapOpensStationInfo() {
        HomeActivity home = start();
        MapFragment map = (MapFragment) shown(home, "MXMapFragment");
        assertTrue(texts(map.getView()).contains("Search stations"));
        map.tileView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals("maps/subway/tiles/subway_500_000.png", map.tileView.tileNames.get(0));
        assertEquals("one name a tile", map.tileView.tileNames.size(), new java.util.HashSet<>(map.tileView.tileNames).size());
        // a finger down and up on Stadtmitte's point of the map, as the overlay draws it
        uk.co.teldera.isubway.ui.map.TileView tiles = map.tileView;
        app.geometry.MapLayer origin = tiles.getVisibleRectangle().origin;
        uk.co.teldera.isubway.model.datamanager.SubwayDataManager dm = datasource.LineRepository.getDataManager();
        float x = (map.scaleUpForTile(dm.getCoordX(map.getCurrentMapId(), 1)) - origin.x - tiles.offset.x) * tiles.scale;
        float y = (map.scaleUpForTile(dm.getCoordY(map.getCurrentMapId(), 1)) - origin.y - tiles.offset.y) * tiles.scale;
        int[] at = new int[2];
        tiles.getLocationInWindow(at);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
        }
        idle(300);
        assertTrue(texts(shown(home, "StationInfoHoldFragment").getView()).startsWith("Stadtmitte|"));
    }

    @Test
    public void mapSwitcherPicksNightMap() {
        HomeActivity home = start();
        home.findViewById(R.id.active_map_info).performClick();
        idle(300);
        Fragment picker = shown(home, "MapSelectionFragment");
        assertTrue(texts(picker.getView()).contains("Night"));
        GridView grid = home.findViewById(R.id.map_grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle(300);
        MapFragment map = (MapFragment) shown(home, "MXMapFragment");
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("MapSelectionFragment"));
        assertEquals(1, map.getCurrentMapId());
    }

    /** The feedback button shows on the beta map only; empty text cannot be sent, sent text is stored. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void feedbackButtonOnBetaMapOnly() throws Exception {
        java.nio.file.Files.write(new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.json").toPath(),
                "{\"beta_map_enabled\": true}".getBytes());
        app.remoteconfig.RemoteConfig.getInstance().refresh();
        HomeActivity home = start();
        MapFragment map = (MapFragment) shown(home, "MXMapFragment");
        assertEquals(View.GONE, map.feedbackButton.getVisibility());
        home.findViewById(R.id.active_map_info).performClick();
        idle(300);
        GridView grid = home.findViewById(R.id.map_grid);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle(300);
        assertEquals(2, map.getCurrentMapId());
        assertEquals(View.VISIBLE, map.feedbackButton.getVisibility());
        map.feedbackButton.performClick();
        BetaFeedbackActivity form = Robolectric.buildActivity(BetaFeedbackActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        // the form's back and close icons are drawn in the light colour of its title on the dark bar
        for (int id : new int[] {R.id.settings_back_btn, R.id.settings_warning_btn}) {
            assertEquals(java.util.Set.of(home.getColor(R.color.map_toolbar_text)), opaqueColours(((android.widget.ImageView) form.findViewById(id)).getDrawable()));
        }
        View send = form.findViewById(R.id.settings_feedback_btn);
        assertFalse(send.isEnabled());
        form.getFeedbackInput().setText("Line colours hard to tell apart");
        send.performClick();
        ShadowLooper.idleMainLooper();
        String stored = new String(java.nio.file.Files.readAllBytes(new java.io.File(home.getFilesDir(), "firebase_database.json").toPath()));
        assertTrue(stored, stored.contains("Line colours hard to tell apart"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.beta_feedback_form_thanks_layout).getVisibility());
    }

    @Test
    public void stationInfoShowsNameAndRows() {
        String info = texts(shown(stationInfo(1), "StationInfoHoldFragment").getView());
        assertTrue(info, info.startsWith("Stadtmitte|"));
        assertTrue(info, info.contains("Departures|Walking directions|Set as home station|Set as work station|"));
    }

    /** The details page lists the lines, the step-free access from the station status and a travel-guide link. */
    @Test
    public void stationDetailsShowLinesAccessAndTravelGuide() throws Exception {
        java.nio.file.Files.write(new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.json").toPath(),
                "{\"travel_guide_menu_item\": \"{\\\"linkURL\\\": \\\"http://localhost:8765/guide\\\"}\"}".getBytes());
        app.remoteconfig.RemoteConfig.getInstance().refresh();
        apiserver.ApiServer server = server();
        try {
            HomeActivity home = stationInfo(1);
            home.findViewById(R.id.details_button).performClick();
            idle(500);
            String details = texts(shown(home, "V").getView());
            assertTrue(details, details.contains("Stadtmitte|Information|U2|U6|No step-free access|Explore Berlin with the travel guide.|"));
            TextView guide = shown(home, "V").getView().findViewById(2131363300);
            ((android.text.Spanned) guide.getText()).getSpans(0, guide.length(), android.text.style.ClickableSpan.class)[0].onClick(guide);
            idle(300);
            shown(home, "m0");
        } finally {
            server.stop();
        }
    }

    @Test
    public void walkingDirectionsShowStationAndAskForMapsApp() {
        HomeActivity home = stationInfo(1);
        home.findViewById(R.id.directionsRow).performClick();
        idle(300);
        Fragment street = shown(home, "StreetMapFragment");
        assertTrue(texts(street.getView()).startsWith("Stadtmitte|"));
        street.getView().findViewById(R.id.get_directions_button).performClick();
        assertEquals("No maps app is installed.", ShadowToast.getTextOfLatestToast());
    }

    /** The API stand-in, its clock moved into the day's service hours when the tests run at night. */
    static apiserver.ApiServer server() throws Exception {
        apiserver.ApiServer server = apiserver.ApiServer.start(apiserver.ApiServer.DEFAULT_PORT);
        int hour = java.time.ZonedDateTime.now(java.time.ZoneId.of("Europe/Berlin")).getHour();
        if (hour < 6 || hour >= 21) {
            server.clock = java.time.Clock.offset(java.time.Clock.systemUTC(), java.time.Duration.ofHours(10));
        }
        return server;
    }

    /** The rail boards, and the bus stops screen, whose map gets the stops' markers. */
    @Test
    public void railStationInfoOpensRailBoardsAndBusStops() throws Exception {
        apiserver.ApiServer server = server();
        try {
            HomeActivity home = start();
            ((MapFragment) shown(home, "MXMapFragment")).showStation(20);
            idle(300);
            home.findViewById(R.id.accessibilityRow).performClick();
            idle(1500);
            String rail = texts(shown(home, "y0").getView());
            home = start();
            ((MapFragment) shown(home, "MXMapFragment")).showStation(20);
            idle(300);
            home.findViewById(R.id.mapRow).performClick();
            idle(1500);
            BusStopFragment stops = (BusStopFragment) shown(home, "BusStopFragment");
            String bus = texts(stops.getView());
            assertTrue(bus, bus.contains("Bus routes near Berlin Ostbahnhof station|140|142|240|347|"));
            // the screen's map has the stop's marker, where the stop is
            PlayServicesMaps.Map map = org.robolectric.shadow.api.Shadow.extract(stops.map);
            assertEquals(1, map.markers.size());
            PlayServicesMaps.MapMarker stop = org.robolectric.shadow.api.Shadow.extract(map.markers.get(0));
            assertEquals("S Ostbahnhof", stop.options.getTitle());
            assertEquals(new com.google.android.gms.maps.model.LatLng(52.5114, 13.4339), stop.options.getPosition());
            assertTrue(rail, rail.startsWith("Berlin Ostbahnhof|Departures|Arrivals|"));
            // the trains of the hour the test runs: time, status, destination, platform, origin
            assertTrue(rail, rail.matches("(?s).*\\|\\d\\d:\\d\\d\\|[^|]+\\|[^|]+\\|Platform \\d+\\|From [^|]+\\|.*"));
        } finally {
            server.stop();
        }
    }

    /** The colours of the fully opaque pixels of an icon drawn at its own size (native graphics). */
    static java.util.Set<Integer> opaqueColours(android.graphics.drawable.Drawable icon) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        icon.draw(new android.graphics.Canvas(drawn));
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (android.graphics.Color.alpha(drawn.getPixel(x, y)) == 255) colours.add(drawn.getPixel(x, y));
            }
        }
        return colours;
    }

    static String departures(HomeActivity home) {
        home.findViewById(R.id.favouriteRow).performClick();
        idle(500);
        Fragment boards = shown(home, "DepartureBoardsFragment");
        String before = texts(boards.getView());
        assertTrue(before, before.startsWith("Stadtmitte|Departures|U2||Tap to see the next departures.|U6|"));
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) findRecycler(boards.getView());
        list.getChildAt(0).performClick();
        long end = System.currentTimeMillis() + 5000;
        String after = before;
        while (after.equals(before) && System.currentTimeMillis() < end) {
            idle(100);
            after = texts(boards.getView());
        }
        return after;
    }

    static View findRecycler(View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void liveDeparturesFromServer() throws Exception {
        apiserver.ApiServer server = server();
        try {
            String after = departures(stationInfo(1));
            assertTrue(after, after.matches(".*U2\\|\\|Alexanderplatz\\|then \\d+, \\d+\\|[^|]+\\|Zoologischer Garten\\|.*"));
            // First and last trains stay behind the purchase check.
            assertTrue(after, after.contains("First and last trains with Premium|"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void departuresWithServerDown() {
        String after = departures(stationInfo(1));
        assertTrue(after, after.contains("Departures|The server did not answer. Pull down to try again.|U2|"));
    }

    /** The station search that the map's title starts, with text typed into its field. */
    static uk.co.teldera.isubway.ui.SearchActivity search(HomeActivity home, String typed) {
        home.findViewById(R.id.activeMapTitle).performClick();
        android.content.Intent si = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        uk.co.teldera.isubway.ui.SearchActivity search = Robolectric.buildActivity(uk.co.teldera.isubway.ui.SearchActivity.class, si).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.search_text)).setText(typed);
        idle(1000);
        return search;
    }

    @Test
    public void searchForNothingOrNoMatchShowsNoResults() {
        uk.co.teldera.isubway.ui.SearchActivity search = search(start(), "");
        assertEquals("", texts(search.findViewById(R.id.search_results_list)));
        ((android.widget.EditText) search.findViewById(R.id.search_text)).setText("Qwzx");
        idle(1000);
        assertEquals("", texts(search.findViewById(R.id.search_results_list)));
        assertTrue(!search.isFinishing() && search.findViewById(R.id.search_text).isShown());
    }

    @Test
    public void searchListsStationAndOpensItsInfo() {
        HomeActivity home = start();
        uk.co.teldera.isubway.ui.SearchActivity search = search(home, "Kochstr");
        android.content.Intent si = search.getIntent();
        androidx.recyclerview.widget.RecyclerView results = search.findViewById(R.id.search_results_list);
        assertEquals("Kochstraße|", texts(results));
        results.getChildAt(0).performClick();
        idle(300);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(search);
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        org.robolectric.Shadows.shadowOf(home).receiveResult(si, shadow.getResultCode(), shadow.getResultIntent());
        idle(500);
        assertTrue(texts(shown(home, "StationInfoHoldFragment").getView()).startsWith("Kochstraße|"));
    }
}
