package apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.BusStop;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.teldera.isubway.model.Arrival;

/**
 * Requests to the API stand-in server, read by the app's own parsers, with URLs in
 * AppUtils.buildUrl's form.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiResponsesTest {
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0);
        // A Tuesday, 10:00:30 in Berlin
        server.clock = Clock.fixed(ZonedDateTime.of(2026, 12, 15, 10, 0, 30, 0, ZoneId.of("Europe/Berlin")).toInstant(),
                ZoneId.of("UTC"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject get(String rid, String extra) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "?cid=test&rid=" + rid + "&" + extra).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void busStopsNearAStationAreReadNearestFirst() throws Exception {
        // BusStopFragment's request for Alexanderplatz ("&&lat=") and its parse into BusStop
        JSONArray stops = get("bus", "&lat=52.5219&long=13.4132").getJSONObject("server_response").getJSONArray("stops");
        assertEquals(2, stops.length());
        BusStop nearest = new BusStop(stops.getJSONObject(0));
        assertEquals("490000001A", nearest.stopId);
        assertEquals("S+U Alexanderplatz", nearest.getDisplayName());
        assertEquals("100  200  TXL  ", nearest.routes);
        assertTrue(stops.getJSONObject(0).getInt("distance") < stops.getJSONObject(1).getInt("distance"));
    }

    @Test
    public void arrivalsComeFromTheTimetableAtTheRequestTime() throws Exception {
        // ArrivalBoardSelectionFragment.requestArrivalBoard for the U6 at Stadtmitte, read as it reads them
        JSONObject board = get("arrivals", "clusterid=STM&servicegroup=MXD-G-U6&firstlast=false")
                .getJSONObject("msptl_response").getJSONObject("server_response").getJSONObject("fboard_result");
        JSONArray events = board.getJSONArray("fboard_events");
        assertEquals(6, events.length());
        Arrival next = new Arrival();
        next.setEtaFromTimes(events.getJSONObject(0).optString("eta"), board.optString("fboard_request_time"));
        next.parseLine(events.getJSONObject(0).optString("service"));
        next.setPlatform(events.getJSONObject(0).optString("platform"));
        // U6 trains leave Mehringdamm every 5 minutes from 04:30 and reach Stadtmitte 6 minutes later
        assertEquals(30, next.getEta());
        assertEquals("U6", next.getLine());
        assertEquals("2", next.getPlatform());
        assertEquals("Friedrichstraße", events.getJSONObject(0).getString("departing_to"));
        assertEquals("U6", board.getJSONArray("services").getJSONObject(0).getString("code"));
    }
}
