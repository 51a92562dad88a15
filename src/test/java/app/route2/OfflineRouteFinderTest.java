package app.route2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import datasource.LineRepository;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;

/**
 * The offline route search over the shipped network, which the application reads at start.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRouteFinderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SubwayDataManager network = LineRepository.getInstance();

    private ArrayList<RoutePlannerState> plan(int from, int to) {
        return OfflineRouteFinder.buildOfflineRoutes(context, network, 0,
                new StationSearchResult("", (short) from, SearchableLocation.Type.STATION),
                new StationSearchResult("", (short) to, SearchableLocation.Type.STATION), network.defaultTimezone, null);
    }

    @Test
    public void findsJourneyWithChange() {
        ArrayList<RoutePlannerState> routes = plan(network.findStationIndex("ALX"), network.findStationIndex("KOS"));

        assertEquals(1, routes.size());
        ArrayList<RouteLeg> legs = routes.get(0).stops;
        assertEquals(2, legs.size());
        assertEquals("U2 Alexanderplatz Stadtmitte Zoologischer Garten", describe(legs.get(0)));
        assertEquals("U6 Stadtmitte Kochstraße Mehringdamm", describe(legs.get(1)));
    }

    @Test
    public void unknownStationFindsNothing() {
        assertTrue(plan(network.findStationIndex("ALX"), 99).isEmpty());
    }

    private static String describe(RouteLeg leg) {
        return leg.line.name + " " + leg.from.getName() + " " + leg.to.getName() + " " + leg.destinationName;
    }
}
