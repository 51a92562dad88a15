/*
 * Drives HomeActivity under Robolectric through the drawer, the remote settings file and the
 * offline route finder. pick toggles the drawer and clicks the first row in which shows finds the
 * text, and station turns a code into the search result the finder takes. The tests check which
 * fragment becomes visible, that a remote link becomes a row, and one journey with a change of
 * line.
 */
package uk.co.teldera.isubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.remoteconfig.RemoteConfig;
import app.route2.OfflineRouteFinder;
import app.route2.RoutePlannerState;
import datasource.LineRepository;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeActivity;

/** The launcher's drawer, the remote settings and the offline network, as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /** Opens the drawer, taps the row that shows text, and returns once the screen has switched. */
    private static void pick(HomeActivity home, String text) {
        // Idling after the toggle runs whatever the toggle posted, so the rows exist when the
        // search starts.
        home.toggleDrawer();
        ShadowLooper.idleMainLooper();
        ViewGroup menu = home.findViewById(2131362655);
        // Only the direct children of the menu are tried as rows; shows searches inside each one,
        // and the first match is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (shows(menu.getChildAt(i), text)) {
                menu.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares characters, so a styled text matches a plain String with the
            // same characters.
            return text.contentEquals(((TextView) view).getText());
        }
        // Depth-first search without a visibility check, so a hidden TextView with the text counts
        // as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void drawerOpensLineStatusAndRoutePlanner() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pick(home, "Line status");
        // findFragmentByTag gives null for an unknown tag, so a missing fragment fails with a
        // NullPointerException rather than at the assertion.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("LineStatusFragment").isVisible());
        pick(home, "Plan a route");
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("d").isVisible());
    }

    /** A side-menu link set in the remote settings becomes a drawer row with its title. */
    @Test
    public void remoteSideMenuLinkShowsInTheDrawer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.json");
        try (FileWriter out = new FileWriter(file)) {
            // side_menu_links is a JSON array stored as a string value, hence the doubled escapes;
            // its title is the text the drawer row must show.
            out.write("{\"side_menu_links\": \"[{\\\"id\\\": \\\"remote_side_menu_item_1\\\", \\\"title\\\": \\\"Berlin news\\\"}]\"}");
        }
        RemoteConfig.getInstance().refresh();
        // Idling lets the refreshed settings arrive before HomeActivity is built and fills its
        // drawer.
        ShadowLooper.idleMainLooper();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.toggleDrawer();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(home.findViewById(2131362655), "Berlin news"));
    }

    /** The shipped network: Alexanderplatz (U2) to Kochstraße (U6) changes at Stadtmitte; an unknown station has no route. */
    @Test
    public void offlineJourneyChangesLinesAndUnknownStationHasNone() {
        SubwayDataManager data = LineRepository.getDataManager();
        StationSearchResult from = station(data, "ALX");
        ArrayList<RoutePlannerState> routes = OfflineRouteFinder.buildOfflineRoutes(RuntimeEnvironment.getApplication(), data,
                0, from, station(data, "KOS"), data.defaultTimezone, null);
        RoutePlannerState route = routes.get(0);
        // There are two entries in stops, one per line ridden: U2, ending at the station that
        // findStationIndex gives for STM, then U6.
        assertEquals(2, route.stops.size());
        assertEquals("U2", route.stops.get(0).line.name);
        assertEquals(data.findStationIndex("STM"), ((StationSearchResult) route.stops.get(0).to).getIdentifier());
        assertEquals("U6", route.stops.get(1).line.name);

        assertTrue(OfflineRouteFinder.buildOfflineRoutes(RuntimeEnvironment.getApplication(), data,
                0, from, station(data, "XYZ"), data.defaultTimezone, null).isEmpty());
    }

    private static StationSearchResult station(SubwayDataManager data, String code) {
        // An unknown code gives a negative index, and the code then serves as the name, so an
        // unknown destination can still be built and passed to the finder.
        int index = data.findStationIndex(code);
        return new StationSearchResult(index < 0 ? code : data.getStationName(RuntimeEnvironment.getApplication(), index),
                (short) index, SearchableLocation.Type.STATION);
    }
}
