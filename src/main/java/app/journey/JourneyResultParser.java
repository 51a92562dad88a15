package app.journey;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import util.CharTable;

import app.ticket.TicketEntry;

import values.Listing;

import app.ads.consent.AdConsentHelper;

import app.route2.LegFilter;
import app.route2.MultimodalRequest;
import app.route2.RouteLeg;
import app.route2.RouteMatchPredicate;
import app.route2.RoutePlannerState;

import app.ui.compat.ApiConfig;
import app.ui.compat.ResultVisitor;

import datasource.LineRepository;

import items.ValidityItem;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import pool.PoolItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.Collection2;
import adapters.ListAdapter;
import adapters.ListSource;
import adapters.ListView;
import adapters.ViewSpec;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerResult$RouteType;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg$JourneyPlannerResultLegMode;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.StationJsonParser;

/**
 * What data holds depends on kind and on which constructor ran. Each method casts it to the type
 * it needs: a deque, a list or a set.
 */
public abstract class JourneyResultParser implements Listing, Collection2 {
    public static ArrayList carbonCalcs;
    public static ArrayList carbonParams;
    public final int kind;
    public Object data;

    public JourneyResultParser(Object obj, int i10) {
        this.kind = i10;
        this.data = obj;
    }

    /**
     * Flags the lowest-carbon option by setting transferable on its LegFilter. This needs more
     * than two routes and a non-empty carbonCalcs, which parseJourneys must have filled first.
     * Every match below is by reference, so the flag lands on the one LegFilter object that routes
     * and tickets share.
     */
    public static void markLowestCarbonRoute(ArrayList arrayList, ArrayList arrayList2) {
        if (arrayList.size() <= 2 || carbonCalcs.isEmpty()) {
            return;
        }
        Double firstValue = null;
        boolean z10 = true;
        // The search starts from carbonCalcs[0], so the winner may be an entry that no route
        // carries. With the strict "<" below, the earliest entry wins a tie.
        LegFilter legFilterL = (LegFilter) carbonCalcs.get(0);
        Iterator it = arrayList.iterator();
        int i10 = 0;
        while (it.hasNext()) {
            LegFilter legFilter = ((RoutePlannerState) it.next()).result;
            if (legFilter != null) {
                if (firstValue == null) {
                    firstValue = legFilter.sortOrder;
                } else if (!legFilter.sortOrder.equals(firstValue)) {
                    z10 = false;
                }
                if (legFilter.code.contains("UNDERGROUND") || legFilter.code.contains("SUBWAY") || legFilter.code.contains("TRAM")) {
                    i10++;
                }
                if (legFilter.sortOrder < legFilterL.sortOrder) {
                    legFilterL = legFilter;
                }
            }
        }
        // If every route with a result has the same carbon value, no route stands out, so nothing
        // is flagged.
        if (z10) {
            return;
        }
        ArrayList arrayList3 = new ArrayList(arrayList);
        arrayList3.removeIf(new RouteMatchPredicate(legFilterL));
        Iterator it2 = arrayList3.iterator();
        int i11 = 0;
        while (it2.hasNext()) {
            LegFilter legFilter2 = ((RoutePlannerState) it2.next()).result;
            // Counts the remaining routes that tie with the lowest value. For example, three
            // rail-type routes with only one tie gives i11 = 1 < i10 = 3, which passes the test
            // below.
            if (legFilter2 != null && legFilter2.sortOrder.equals(legFilterL.sortOrder)) {
                i11++;
            }
        }
        if ((i10 > 1 && i11 < i10) || legFilterL.code.contains("BUS")) {
            boolean z11 = false;
            Iterator it3 = arrayList.iterator();
            while (it3.hasNext()) {
                LegFilter legFilter3 = ((RoutePlannerState) it3.next()).result;
                if (legFilter3 == legFilterL) {
                    legFilter3.transferable = true;
                    z11 = true;
                }
            }
            // The ticket list is used only when no route holds the winning LegFilter.
            if (z11 || arrayList2 == null) {
                return;
            }
            Iterator it4 = arrayList2.iterator();
            while (it4.hasNext()) {
                TicketEntry ticketEntry = (TicketEntry) it4.next();
                LegFilter legFilter4 = ticketEntry.leg;
                if (legFilter4 == legFilterL) {
                    legFilter4.transferable = true;
                }
            }
        }
    }

    /** markLowestCarbonRoute, under the name the results screen uses. */
    public static void markPreferredLegs(ArrayList routes, ArrayList tickets) {
        markLowestCarbonRoute(routes, tickets);
    }

    /** parseTickets, under the name the results screen uses. */
    public static ArrayList parseJsonTicketList(JSONObject jSONObject) {
        return parseTickets(jSONObject);
    }

    /** parseJourneys, under the name the results screen uses. */
    public void parseResponse(Context context, JSONObject jSONObject, ArrayList arrayList, SearchableLocation origin, SearchableLocation destination) {
        parseJourneys(context, jSONObject, arrayList, origin, destination);
    }

    /**
     * ticket_list may be an array or a single object; a single object is wrapped in a new array.
     * If the first journey is a walk, its first leg is appended so the walk appears among the
     * tickets.
     */
    public static JSONArray getTicketList(JSONObject jSONObject) {
        JSONArray jSONArray = jSONObject.optJSONArray("ticket_list");
        JSONArray jSONArray2 = jSONObject.optJSONArray("journey_list");
        if (jSONArray == null) {
            jSONArray = new JSONArray();
            JSONObject jSONObject2 = jSONObject.optJSONObject("ticket_list");
            if (jSONObject2 != null) {
                jSONArray.put(jSONObject2);
            }
        }
        if (jSONArray2 != null) {
            JSONObject jSONObjectOptJSONObject = jSONArray2.optJSONObject(0);
            try {
                if ("WALK".equalsIgnoreCase(jSONObjectOptJSONObject.optString("mode_key"))) {
                    jSONArray.put(jSONObjectOptJSONObject.getJSONArray("leg_list").getJSONObject(0));
                }
            } catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }
        return jSONArray;
    }

    /**
     * Returns an empty list for null input. On any error it stops and returns the entries parsed
     * so far.
     */
    public static ArrayList parseTickets(JSONObject jSONObject) {
        ArrayList arrayList = new ArrayList();
        if (jSONObject != null) {
            try {
                JSONArray jSONArrayE = getTicketList(jSONObject);
                for (int i10 = 0; i10 < jSONArrayE.length(); i10++) {
                    TicketEntry ticketEntryJ = TicketEntry.fromJson(jSONArrayE.getJSONObject(i10));
                    if (ticketEntryJ != null) {
                        if (ticketEntryJ.mode.equals("BUS")) {
                            // A bus ticket is linked to the last carbon entry whose modes contain
                            // "BUS". This reads carbonCalcs, so parseJourneys has to run first.
                            for (int i11 = 0; i11 < carbonCalcs.size(); i11++) {
                                if (((LegFilter) carbonCalcs.get(i11)).code.contains("BUS")) {
                                    ticketEntryJ.leg = (LegFilter) carbonCalcs.get(i11);
                                }
                            }
                        }
                        arrayList.add(ticketEntryJ);
                    }
                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        }
        return arrayList;
    }

    public void accept(ResultVisitor resultVisitor) {
    }

    /**
     * The pool is capped at 20 entries. Items offered when it is full are silently dropped.
     */
    public void addToPool(PoolItem poolItem) {
        ArrayDeque arrayDeque = (ArrayDeque) this.data;
        if (arrayDeque.size() < 20) {
            arrayDeque.offer(poolItem);
        }
    }

    public String getTitle() {
        return null;
    }

    @Override
    public List getItems() {
        return (List) this.data;
    }

    @Override
    public ListView createView(ViewSpec viewSpec) {
        return new ListAdapter((ListSource) this.data, 2);
    }

    @Override
    public boolean isEmpty() {
        List lis = (List) this.data;
        // A list whose only item is static also counts as empty.
        return lis.isEmpty() || (lis.size() == 1 && ((ValidityItem) lis.get(0)).isStatic());
    }

    public void onAdded() {
    }

    public void onRemoved() {
    }

    /**
     * Does nothing when context is null. Otherwise it clears the caller's list and replaces the
     * static carbonCalcs and carbonParams, which every instance shares. A failure stops parsing,
     * keeps the routes added so far, and is logged and reported to Crashlytics.
     */
    public void parseJourneys(Context context, JSONObject jSONObject, ArrayList arrayList, SearchableLocation searchableLocation, SearchableLocation searchableLocation2) {
        RoutePlannerState routePlannerStateParseRoute;
        if (context == null) {
            return;
        }
        try {
            if (jSONObject != null) {
                arrayList.clear();
                carbonCalcs = new ArrayList();
                // A JSON null value prints as "null", so a list sent as null is treated as absent.
                if (jSONObject.has("carbon_calc_list") && !jSONObject.get("carbon_calc_list").toString().equals("null")) {
                    JSONArray jSONArrayJ = jSONObject.getJSONArray("carbon_calc_list");
                    for (int i10 = 0; i10 < jSONArrayJ.length(); i10++) {
                        JSONObject jSONObject2 = jSONArrayJ.getJSONObject(i10);
                        LegFilter legFilter = new LegFilter();
                        legFilter.transferable = false;
                        legFilter.name = jSONObject2.getString("key");
                        // The getX calls whose results are discarded still throw when their field
                        // is missing or not numeric, and that aborts the whole parse.
                        jSONObject2.getInt("n_leg");
                        legFilter.code = jSONObject2.getString("modes");
                        jSONObject2.getDouble("distance_in_km");
                        jSONObject2.getDouble("distance_in_miles");
                        legFilter.sortOrder = jSONObject2.getDouble("kilograms_co2_equivalent");
                        jSONObject2.getDouble("pounds_co2_equivalent");
                        carbonCalcs.add(legFilter);
                    }
                }
                carbonParams = new ArrayList();
                if (jSONObject.has("carbon_params")) {
                    JSONArray jSONArrayJ2 = jSONObject.getJSONArray("carbon_params");
                    for (int i11 = 0; i11 < jSONArrayJ2.length(); i11++) {
                        JSONObject jSONObject3 = jSONArrayJ2.getJSONObject(i11);
                        AdConsentHelper adConsentHelper = new AdConsentHelper(7);
                        jSONObject3.getString("name");
                        jSONObject3.getDouble("value_metric");
                        jSONObject3.getDouble("value_imperial");
                        carbonParams.add(adConsentHelper);
                    }
                    // Carbon entries are sorted only when carbon_params is present. Otherwise they
                    // keep response order, which decides the starting candidate in
                    // markLowestCarbonRoute.
                    carbonCalcs.sort(Comparator.comparing((Object entry) -> ((LegFilter) entry).sortOrder));
                }
            }
            JSONArray jSONArray = jSONObject.optJSONArray("journey_list");
            if (jSONArray == null) {
                jSONArray = new JSONArray();
                JSONObject jSONObjectOptJSONObject2 = jSONObject.optJSONObject("journey_list");
                if (jSONObjectOptJSONObject2 != null) {
                    jSONArray.put(jSONObjectOptJSONObject2);
                }
            }
            for (int i13 = 0; i13 < jSONArray.length(); i13++) {
                JSONObject jSONObject4 = jSONArray.getJSONObject(i13);
                // Journeys that carry an error_code are skipped.
                if (jSONObject4.optString("error_code").length() <= 0) {
                    routePlannerStateParseRoute = parseRoute(context, jSONObject4, searchableLocation, searchableLocation2);
                    for (int i14 = 0; i14 < carbonCalcs.size(); i14++) {
                        // errorMessage holds the route's carbon_calc_key, and each route is linked
                        // to the carbon entry with that key.
                        if (routePlannerStateParseRoute.errorMessage.equals(((LegFilter) carbonCalcs.get(i14)).name)) {
                            routePlannerStateParseRoute.result = (LegFilter) carbonCalcs.get(i14);
                        }
                    }
                    // Routes with no parsed legs are dropped.
                    if (routePlannerStateParseRoute.stops.size() > 0) {
                        arrayList.add(routePlannerStateParseRoute);
                    }
                }
            }
        } catch (Exception e10) {
            AppUtils.logError("r", "Error: " + e10.getLocalizedMessage());
            e10.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e10);
        }
    }

    /**
     * Builds one route from a journey object. Legs fill the stop list, while readStation and
     * addIntermediateStops fill segments and alternatives. The route is returned even when no legs
     * parsed.
     */
    public RoutePlannerState parseRoute(Context context, JSONObject jSONObject, SearchableLocation searchableLocation, SearchableLocation searchableLocation2) {
        String string = "";
        Bundle bundle = new Bundle();
        bundle.putString("start", searchableLocation.getName());
        bundle.putInt("startid", searchableLocation.getIdentifier());
        bundle.putString("end", searchableLocation2.getName());
        bundle.putInt("endid", searchableLocation2.getIdentifier());
        SubwayDataManager dataManager = LineRepository.getDataManager();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        try {
            if (jSONObject.has("leg_list")) {
                JSONArray jSONArray = jSONObject.getJSONArray("leg_list");
                for (int i10 = 0; i10 < jSONArray.length(); i10++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i10);
                    JSONObject jSONObjectOptionJSONObject = jSONObject2.getJSONObject("start");
                    JSONObject jSONObjectOptionJSONObject2 = jSONObject2.getJSONObject("end");
                    JSONObject jSONObjectOptJSONObject = jSONObject2.optJSONObject("service");
                    // carbon_calc_key is read inside the leg loop, so a route without leg_list
                    // keeps an empty key and matches no carbon entry in parseJourneys.
                    if (jSONObject.has("carbon_calc_key")) {
                        string = jSONObject.getString("carbon_calc_key");
                    }
                    RouteLeg routeLeg = new RouteLeg();
                    routeLeg.departure = StationJsonParser.parseTime(jSONObjectOptionJSONObject);
                    routeLeg.arrival = StationJsonParser.parseTime(jSONObjectOptionJSONObject2);
                    // The duration is a millisecond string turned into whole minutes by integer
                    // division: "2700000" becomes 45, and 2759999 also becomes 45. A non-numeric
                    // value throws, and the outer catch then ends the leg loop, keeping the legs
                    // parsed so far.
                    int i11 = Integer.parseInt(jSONObject2.getString("duration")) / 1000 / 60;
                    routeLeg.duration = i11;
                    routeLeg.instruction = context.getString(R.string.leaving_opening) + " " + i11 + " min";
                    routeLeg.name = jSONObject2.has("geometry") ? jSONObject2.optJSONObject("geometry").optString("coords") : null;
                    String strOptString2 = jSONObject2.optString("headsign", "unavailable");
                    String strOptString3 = jSONObject2.optString("service_code", "unavailable");
                    if (jSONArray.length() == 1) {
                        AppUtils.logDebug("r", "POLYLINE [" + jSONObjectOptionJSONObject.getString("name") + "] to [" + jSONObjectOptionJSONObject2.getString("name") + "] on [" + strOptString3 + "][" + strOptString2 + "] is " + routeLeg.name);
                    } else {
                        AppUtils.logDebug("r", "POLYLINE multi line ignored");
                    }
                    jSONObject2.optBoolean("suppress_in_summary", false);
                    routeLeg.destinationName = jSONObject2.optString("headsign");
                    if (jSONObject2.has("carbon_leg_calc")) {
                        JSONObject jSONObjectOptJSONObject2 = jSONObject2.getJSONObject("carbon_leg_calc");
                        ApiConfig apiConfig = new ApiConfig();
                        jSONObjectOptJSONObject2.getString("mode");
                        jSONObjectOptJSONObject2.getString("service");
                        apiConfig.distanceInKm = jSONObjectOptJSONObject2.getDouble("distance_in_km");
                        jSONObjectOptJSONObject2.getDouble("distance_in_miles");
                        apiConfig.gramsCo2PerKm = jSONObjectOptJSONObject2.getDouble("grams_co2_equivalent_per_km");
                        jSONObjectOptJSONObject2.getDouble("pounds_co2_equivalent_per_mile");
                        apiConfig.kilogramsCo2 = jSONObjectOptJSONObject2.getDouble("kilograms_co2_equivalent");
                        jSONObjectOptJSONObject2.getDouble("pounds_co2_equivalent");
                        routeLeg.details = apiConfig;
                        // The detail screen reads the distance in metres and the two carbon figures.
                        apiConfig.distance = apiConfig.distanceInKm * 1000;
                        apiConfig.duration = apiConfig.gramsCo2PerKm;
                        apiConfig.elevation = apiConfig.kilogramsCo2;
                    }
                    if (jSONObjectOptJSONObject != null) {
                        routeLeg.status = jSONObjectOptJSONObject.optString("code");
                        routeLeg.stopName = jSONObjectOptJSONObject.optString("short_name");
                        routeLeg.extra = jSONObjectOptJSONObject.optString("line_background_color");
                    }
                    String strOptString4 = jSONObject2.optString("mode");
                    SearchableLocation searchableLocationX = StationJsonParser.readStation(context, jSONObjectOptionJSONObject, arrayList2, arrayList3, strOptString4, bundle);
                    boolean zEqualsIgnoreCase = jSONObject2.optString("mode").equalsIgnoreCase("WALK");
                    String str = strOptString4;
                    // Intermediate stops are skipped for walking legs. This check ignores case,
                    // unlike the mode mapping below.
                    if (!zEqualsIgnoreCase) {
                        StationJsonParser.addIntermediateStops(context, jSONObject2, arrayList2, arrayList3);
                    }
                    SearchableLocation searchableLocationX2 = StationJsonParser.readStation(context, jSONObjectOptionJSONObject2, arrayList2, arrayList3, str, bundle);
                    // A non-walk leg whose service code names a known line is treated as SUBWAY,
                    // so it takes the line-lookup branch below and the Subway mode, whatever mode
                    // the response gave.
                    if (!str.equals("WALK") && routeLeg.status != null && dataManager.getLineIgnoreCase(routeLeg.status) != null) {
                        str = "SUBWAY";
                    }
                    // Subway is the default, which covers SUBWAY, UNDERGROUND, TRANSIT and TRAIN.
                    // Any other value, including FERRY and any lower-case mode, leaves mode null,
                    // because these comparisons are case-sensitive.
                    RouteResultLeg$JourneyPlannerResultLegMode routeResultLeg$JourneyPlannerResultLegMode = RouteResultLeg$JourneyPlannerResultLegMode.Subway;
                    switch (str) {
                        case "BICYCLE":
                            routeResultLeg$JourneyPlannerResultLegMode = RouteResultLeg$JourneyPlannerResultLegMode.Bicycle;
                            break;
                        case "BUS":
                            routeResultLeg$JourneyPlannerResultLegMode = RouteResultLeg$JourneyPlannerResultLegMode.Bus;
                            break;
                        case "CAR":
                            routeResultLeg$JourneyPlannerResultLegMode = RouteResultLeg$JourneyPlannerResultLegMode.Car;
                            break;
                        case "RAIL":
                            routeResultLeg$JourneyPlannerResultLegMode = RouteResultLeg$JourneyPlannerResultLegMode.Rail;
                            break;
                        case "SUBWAY":
                        case "UNDERGROUND":
                        case "TRANSIT":
                        case "TRAIN":
                            break;
                        case "TRAM":
                            routeResultLeg$JourneyPlannerResultLegMode = RouteResultLeg$JourneyPlannerResultLegMode.Tram;
                            break;
                        case "WAIT":
                            routeResultLeg$JourneyPlannerResultLegMode = RouteResultLeg$JourneyPlannerResultLegMode.Wait;
                            break;
                        case "WALK":
                            routeResultLeg$JourneyPlannerResultLegMode = RouteResultLeg$JourneyPlannerResultLegMode.Walking;
                            break;
                        default:
                            routeResultLeg$JourneyPlannerResultLegMode = null;
                            break;
                    }
                    routeLeg.mode = routeResultLeg$JourneyPlannerResultLegMode;
                    if (!str.equals("BUS") && !str.equals("RAIL")) {
                        str.equals("TRAM");
                        if (!str.equals("SUBWAY") && !str.equals("UNDERGROUND") && !str.equals("TRANSIT") && !str.equals("TRAIN") && !str.equals("TRAM")) {
                            if (str.equals("WALK") || str.equals("BICYCLE") || str.equals("CAR") || str.equals("FERRY")) {
                                switch (str) {
                                    case "BICYCLE":
                                        routeLeg.line = new Line("Bicycle", -1, Color.BLACK, "BKE", "bike", false, false, false, null, 2, "bicycle", -1, "BICYCLE", "dotted");
                                        break;
                                    case "CAR":
                                        routeLeg.line = new Line("Car", -1, Color.BLACK, "CAR", "car", false, false, false, null, 2, "car", -1, "CAR", "dotted");
                                        break;
                                    case "FERRY":
                                        String ferryCode = jSONObject2.optString("mxd_line_code");
                                        if (ferryCode.length() == 0) {
                                            ferryCode = jSONObject2.optString("service_code");
                                        }
                                        Line ferryLine = dataManager.getLineIgnoreCase(ferryCode);
                                        // A code containing "mxd" in any case is looked up by
                                        // exact name, replacing the case-insensitive match.
                                        if (ferryCode.toLowerCase(Locale.UK).contains("mxd")) {
                                            ferryLine = dataManager.getLineByName(ferryCode);
                                        }
                                        routeLeg.line = ferryLine;
                                        break;
                                    case "WALK":
                                        // Uses the "WALK" line, or the "walking" line if there is
                                        // none. line may still end up null.
                                        Line lineByName = dataManager.getLineByName("WALK");
                                        if (lineByName == null) {
                                            lineByName = dataManager.getLineByName("walking");
                                        }
                                        routeLeg.line = lineByName;
                                        break;
                                    default:
                                        routeLeg.line = null;
                                        break;
                                }
                            }
                        } else {
                            String lineCode = jSONObject2.optString("mxd_line_code");
                            if (lineCode.length() == 0) {
                                lineCode = jSONObject2.optString("service_code");
                            }
                            Line legLine = dataManager.getLineIgnoreCase(lineCode);
                            if (lineCode.toLowerCase(Locale.UK).contains("mxd")) {
                                legLine = dataManager.getLineByName(lineCode);
                            }
                            // As a last resort, the first matchable line whose name equals the
                            // code, ignoring case, is used. Otherwise line stays null.
                            if (legLine == null) {
                                for (Line line : dataManager.lines) {
                                    if (line.matchable && line.name.equalsIgnoreCase(lineCode)) {
                                        legLine = line;
                                        break;
                                    }
                                }
                            }
                            if (legLine != null) {
                                routeLeg.line = legLine;
                            } else {
                                routeLeg.line = null;
                            }
                        }
                    } else if (str.equals("BUS")) {
                        // Bus and rail legs take service.line_background_color in a form
                        // Color.parseColor accepts, such as "#RRGGBB". extra is only set when
                        // "service" is present; without a colour the leg is drawn black, as the
                        // bicycle and car legs are.
                        routeLeg.line = new Line("Bus", -1, TextUtils.isEmpty(routeLeg.extra) ? Color.BLACK : Color.parseColor(routeLeg.extra), "BUS", "bus", false, false, false, null, 2, "bus", -1, "BUS", "solid");
                    } else {
                        routeLeg.line = new Line("Train", -1, TextUtils.isEmpty(routeLeg.extra) ? Color.BLACK : Color.parseColor(routeLeg.extra), "TRN", "rail", false, false, false, null, 2, "rail", -1, "RAIL", "dashed");
                    }
                    routeLeg.from = searchableLocationX;
                    routeLeg.to = searchableLocationX2;
                    arrayList.add(routeLeg);
                }
            }
        } catch (Exception e10) {
            e10.printStackTrace();
        }
        RoutePlannerState routePlannerState = new RoutePlannerState();
        routePlannerState.json = jSONObject;
        routePlannerState.origin = searchableLocation;
        routePlannerState.destination = searchableLocation2;
        routePlannerState.hideFares = false;
        routePlannerState.segments = arrayList2;
        routePlannerState.errorMessage = string;
        AppUtils.logDebug("r", "allStations = " + arrayList3);
        routePlannerState.alternatives = arrayList3;
        routePlannerState.stops = arrayList;
        routePlannerState.routeType = RoutePlannerResult$RouteType.ONLINE;
        // A single ticket.exact_cost is used first, and any ticket_list match below overwrites it.
        if (jSONObject.has("ticket")) {
            try {
                routePlannerState.loading = true;
                jSONObject.getJSONObject("ticket").getInt("exact_cost");
                routePlannerState.fareInPence = jSONObject.getJSONObject("ticket").getInt("exact_cost");
            } catch (JSONException e11) {
                e11.printStackTrace();
            }
        }
        if (jSONObject.has("ticket_list")) {
            try {
                routePlannerState.loading = true;
                String name = LocalDate.now().getDayOfWeek().name();
                JSONObject firstStart = jSONObject.optJSONArray("leg_list").optJSONObject(0).optJSONObject("start");
                JSONArray tickets = jSONObject.optJSONArray("ticket_list");
                try {
                    Date date = StationJsonParser.parseTime(firstStart);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    Date timeOfDay = simpleDateFormat.parse(simpleDateFormat.format(date));
                    Objects.requireNonNull(timeOfDay);
                    long time = timeOfDay.getTime();
                    // The peak window is tested against the epoch milliseconds of a time-of-day
                    // that was formatted and re-parsed as "HH:mm", so it lands on 1 Jan 1970 in
                    // the default time zone. For example, 19800000 ms is 05:30 UTC and 30600000 ms
                    // is 08:30 UTC. The day of the week comes from today's date, not from the
                    // journey's start.
                    boolean peak = name.matches("MONDAY|TUESDAY|WEDNESDAY|THURSDAY")
                            && ((time > 19800000L && time < 30600000L) || (time > 54000000L && time < 64800000L));
                    // A later matching entry overwrites an earlier one, so the last match sets the
                    // fare.
                    for (int i = 0; i < tickets.length(); i++) {
                        if (tickets.getJSONObject(i).optString("ticket_type").equalsIgnoreCase("Pay as you go")) {
                            if (peak) {
                                if (tickets.optJSONObject(i).optString("ticket_time").contains("0630 to 0930")) {
                                    routePlannerState.fareInPence = tickets.optJSONObject(i).optInt("exact_cost");
                                }
                            } else if (tickets.getJSONObject(i).optString("ticket_time").equalsIgnoreCase("At all other times including public holidays") || tickets.getJSONObject(i).optString("ticket_time").equalsIgnoreCase("Off Peak")) {
                                routePlannerState.fareInPence = tickets.optJSONObject(i).optInt("exact_cost");
                            }
                        }
                    }
                    // This fallback is used only when no pay-as-you-go entry set a fare. It
                    // applies only if exactly one underground entry exists, and that entry's cost
                    // is taken.
                    if (routePlannerState.fareInPence == -1) {
                        int undergroundTickets = 0;
                        for (int i = 0; i < tickets.length(); i++) {
                            if (tickets.getJSONObject(i).optString("mode").equalsIgnoreCase("UNDERGROUND")) {
                                undergroundTickets++;
                            }
                        }
                        if (undergroundTickets == 1) {
                            for (int i = 0; i < tickets.length(); i++) {
                                if (tickets.getJSONObject(i).optString("mode").equalsIgnoreCase("UNDERGROUND")) {
                                    routePlannerState.fareInPence = tickets.optJSONObject(i).optInt("exact_cost");
                                }
                            }
                        }
                    }
                } catch (Exception e12) {
                    e12.printStackTrace();
                }
            } catch (Exception e13) {
                e13.printStackTrace();
            }
        }
        if (this instanceof MultimodalRequest) {
            routePlannerState.multimodal = true;
        }
        if (arrayList.size() > 0) {
            Date date3 = ((RouteLeg) arrayList.get(0)).departure;
            Date date4 = ((RouteLeg) arrayList.get(arrayList.size() - 1)).arrival;
            if (date3 != null && date4 != null) {
                // The journey length in minutes runs from the first leg's departure to the arrival
                // read on the line above. For example, 10:00 to 10:45 is 2,700,000 ms, which gives
                // 45.
                routePlannerState.selectedIndex = (int) (date4.getTime() - date3.getTime()) / 1000 / 60;
            }
        }
        return routePlannerState;
    }

    /**
     * The size is read before changing the set. onAdded fires only when the set goes from empty to
     * one member, and onRemoved only when a successful removal empties it.
     */
    public void updateMembership(Object obj, boolean z10) {
        Set set = (Set) this.data;
        int size = set.size();
        if (z10) {
            set.add(obj);
            if (size == 0) {
                onAdded();
                return;
            }
            return;
        }
        if (set.remove(obj) && size == 1) {
            onRemoved();
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                StringBuilder sb2 = new StringBuilder();
                List list = (List) this.data;
                if (!list.isEmpty()) {
                    sb2.append("values=");
                    sb2.append(Arrays.toString(list.toArray()));
                }
                return sb2.toString();
            default:
                return super.toString();
        }
    }

    /**
     * This constructor leaves data null, so methods that cast data must not run until it is
     * assigned.
     */
    public JourneyResultParser(int i10, boolean z10) {
        this.kind = i10;
    }

    public JourneyResultParser(int i10) {
        this.kind = i10;
        switch (i10) {
            case 5:
                // Kind 5 uses an identity-based set, so membership depends on object reference,
                // not equals.
                this.data = Collections.newSetFromMap(new IdentityHashMap());
                break;
            default: {
                char[] chars = CharTable.CHARS;
                // The initial capacity of 20 matches the cap in addToPool.
                this.data = new ArrayDeque(20);
                break;
            }
        }
    }
}
