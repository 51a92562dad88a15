/*
 * Plans routes entirely from the locally loaded network graph. buildOfflineRoutes runs
 * findOfflineRoute twice, first with fewestRoute true and then false. It keeps the second result
 * only when it differs from the first, and stamps the accessibility option on each kept result.
 * findOfflineRoute resolves both locations to station ids and asks the data manager for an ordered
 * node path. It walks that path once to collect distinct stations, a direction name for leaving
 * each station, the points where the route index changes and the summed link cost. It then turns
 * each pair of consecutive change points into a RouteLeg.
 */
package app.route2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.RouteNode;
import uk.co.teldera.isubway.model.datamanager.RouteNodeBase;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerResult$RouteType;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg$JourneyPlannerResultLegMode;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.StationJsonParser;

/**
 * Provides offline route generation from the locally loaded network data.
 */
public abstract class OfflineRouteFinder {

    /**
     * Constructs a list of locally computed routes between a given origin and
     * destination. The second route is only added if it differs from the first.
     *
     * @return an ArrayList of RoutePlannerState objects representing the resulting routes
     */
    public static ArrayList buildOfflineRoutes(Context c, SubwayDataManager dataManager, int line, SearchableLocation origin, SearchableLocation destination, int accessibilityRequirements, String accessibilityOption) {

        // The list can hold zero, one or two states; it is empty when neither search produced a
        // route.
        ArrayList<RoutePlannerState> result = new ArrayList();

        //this adds the default choice
        RoutePlannerState res = findOfflineRoute(c, dataManager, line, origin, destination, accessibilityRequirements, true, accessibilityOption);

        if (res != null) {

            String textdesc = c.getString(R.string.journey_desc_leastchange);
            result.add(res);
        }

        RoutePlannerState res2 = findOfflineRoute(c, dataManager, line, origin, destination, accessibilityRequirements, false, accessibilityOption);
        if (res2 != null) {
            String textdesc = c.getString(R.string.journey_desc_fewroutes);

            //if the default result differs from the fewest options
            if (res != null && res2 != null && (res.selectedIndex != res2.selectedIndex || res.stops.size() != res2.stops.size())) {
                result.add(res2);
            }
        }

        if (result.size() == 1) {
            AppUtils.logDebug("c", "fewest route skipped as same");
            String textdesc = c.getString(R.string.journey_desc_shortestroute);
        }

        AppUtils.logDebug("c", "offline route list[" + result.size() + "]");
        for (int i = 0; i < result.size(); i++) {
            result.get(i).accessibility = accessibilityOption;
        }

        return result;
    }

    /**
     * Builds a local route between two locations using the specified network
     * and accessibility settings.
     */
    public static RoutePlannerState findOfflineRoute(Context c, SubwayDataManager dataManager, int lid, SearchableLocation origin, SearchableLocation destination, int accessibilityRequirements, boolean fewestRoute, String accessibilityOption) {
        ArrayList<RouteNodeBase> routeNodes;

        // If either lookup returns -1, the method returns null before any search.
        int fromId = StationJsonParser.stationId(origin, dataManager, lid);
        int toId = StationJsonParser.stationId(destination, dataManager, lid);

        if (fromId == -1 || toId == -1) return null;
        // A NullPointerException from the search or from wrapping its array is treated as an empty
        // path; the loop then does nothing, routeStationLines stays empty and null is returned.
        try {
            RouteNode[] nodes = dataManager.findRoute(fromId, toId, fewestRoute, accessibilityRequirements, accessibilityOption);
            routeNodes = new ArrayList<>(Arrays.asList(nodes));

        } catch (NullPointerException e) {
            AppUtils.logInfo("PathFinder", "Failed to load route.");
            routeNodes = new ArrayList<>(0);
        }

        // Maps a station index to the direction name of the link leaving it; when several nodes
        // share a station, the last one's name wins.
        HashMap<Integer, String> posDirection = new HashMap();

        // transferStations gets the first station, each station where the route index changes, and
        // the last station, while transferLines gets the line at the first node and at each
        // change; line entry i belongs to the leg that starts at transferStations entry i.
        ArrayList<Integer> transferStations = new ArrayList();
        ArrayList<Integer> transferLines = new ArrayList();
        ArrayList<Integer> finalStationLines = new ArrayList();
        ArrayList<LineDetails> routeStationLines = new ArrayList();
        ArrayList<String> routeStationNames = new ArrayList();
        // Counts the entries in routeStationLines, so index routeStationIndex - 1 is the station
        // appended last.
        int routeStationIndex = 0;
        // Sum of linkCost over the link entering every node after the first.
        int precost = 0;
        for (int i = 0; i < routeNodes.size(); i++) {
            RouteNodeBase nodeBase = routeNodes.get(i);
            int ni = nodeBase.nodeIndex;
            // The line is reached from node to route index to that route's lineId; the station
            // comes straight from nodeStations.
            short lineIndexColour = dataManager.routes[dataManager.nodeRouteIndex[ni]].lineId;
            short stationIndex = dataManager.nodeStations[ni];

            // A node with a negative line or station id is skipped entirely: no station,
            // direction, transfer or cost is recorded for it.
            if (lineIndexColour < 0 || stationIndex < 0) {
                AppUtils.logError("c", "line or station id is invalid in route [line " + lineIndexColour + "][station = " + stationIndex + "][route = " + dataManager.nodeRouteIndex[ni] + "]");
                continue;
            }
            if (i == 0) {
                routeStationLines.add(dataManager.getStation(stationIndex));
                routeStationNames.add(dataManager.getStationDisplayName(c, stationIndex));
                finalStationLines.add((int) stationIndex);
                routeStationIndex++;

            } else if (routeStationLines.get(routeStationIndex - 1).lineIndex != stationIndex) {
                routeStationLines.add(dataManager.getStation(stationIndex));
                routeStationNames.add(dataManager.getStationDisplayName(c, stationIndex));
                finalStationLines.add((int) stationIndex);
                routeStationIndex++;
            }


            if (i != routeNodes.size() - 1) {
                RouteNodeBase nextNode = routeNodes.get(i + 1);
                int nextNodeIndex = nextNode.nodeIndex;
                short nextStationIndex = dataManager.nodeStations[nextNodeIndex];
                int destLinkIndex = nextNode.prevLinkIndex;
                short destDirn = 0;

                // direction sign depends on which way the link is travelled
                if (stationIndex == dataManager.nodeStations[dataManager.linkFrom[destLinkIndex]] && nextStationIndex == dataManager.nodeStations[dataManager.linkTo[destLinkIndex]])
                    destDirn = dataManager.linkFlags[destLinkIndex];
                else if (nextStationIndex == dataManager.nodeStations[dataManager.linkFrom[destLinkIndex]] && stationIndex == dataManager.nodeStations[dataManager.linkTo[destLinkIndex]])
                    destDirn = (short) -dataManager.linkFlags[destLinkIndex];

                // If neither orientation of the link matches, destDirn stays 0 and is looked up
                // like any other value; for example, a link flag of 2 travelled from its linkTo
                // end gives -2, the first directionIds entry equal to -2 supplies the name, and
                // with no match the name stays empty.
                String towardName = "";
                if (dataManager.directionIds != null) {
                    for (int f = 0; f < dataManager.directionIds.length; f++) {
                        if (destDirn == dataManager.directionIds[f]) {
                            towardName = dataManager.directionNames[f];
                            break;
                        }
                    }
                }
                posDirection.put((int) stationIndex, towardName);
            }


            if (i == 0) {
                transferStations.add((int) stationIndex);
                transferLines.add((int) lineIndexColour);
            } else //last node
                if (i == routeNodes.size() - 1) {
                    int linkIndex = nodeBase.prevLinkIndex;
                    precost += dataManager.linkCost[linkIndex];
                    transferStations.add((int) stationIndex);
                } else if (dataManager.nodeRouteIndex[nodeBase.nodeIndex] != dataManager.nodeRouteIndex[routeNodes.get(i - 1).nodeIndex]) {
                    int linkIndex = nodeBase.prevLinkIndex;
                    precost += dataManager.linkCost[linkIndex];
                    transferStations.add((int) stationIndex);
                    transferLines.add((int) lineIndexColour);
                } else {
                    int linkIndex = nodeBase.prevLinkIndex;
                    precost += dataManager.linkCost[linkIndex];
                }

        }

        RoutePlannerState rpResult = null;

        // At least two station entries and one transfer point are needed, so a path that never
        // leaves its first station gives null.
        int stationLinesSize = routeStationLines.size() - 1;
        if (stationLinesSize > 0 && transferStations.size() > 0) {
            rpResult = new RoutePlannerState();
            rpResult.origin = origin;
            rpResult.destination = destination;
            rpResult.segments = routeStationLines;
            rpResult.alternatives = routeStationNames;
            // buildOfflineRoutes compares this total cost to tell its two searches apart.
            rpResult.selectedIndex = precost;
            rpResult.hideFares = true;
            rpResult.timeOnly = false;
            rpResult.routeType = RoutePlannerResult$RouteType.OFFLINE;

            ArrayList<RouteLeg> rpStops = new ArrayList();
            for (int i = 0; i < transferStations.size(); i++) {
                // The last transfer station only closes the previous leg, so n transfer stations
                // make n - 1 legs.
                if (i < transferStations.size() - 1) {
                    RouteLeg stop = new RouteLeg();
                    short station1 = transferStations.get(i).shortValue();
                    stop.from = new StationSearchResult(dataManager.getStationDisplayName(c, station1), station1, SearchableLocation.Type.STATION);
                    short station2 = transferStations.get(i + 1).shortValue();
                    stop.to = new StationSearchResult(dataManager.getStationDisplayName(c, station2), station2, SearchableLocation.Type.STATION);
                    short lid2 = transferLines.get(i).shortValue();
                    stop.line = dataManager.getLine(lid2);
                    // When isLastLine is true for the leg's line, the leg is a walk, and its
                    // destination text becomes the capitalised walking instruction naming the next
                    // transfer station.
                    stop.mode = dataManager.isLastLine(lid2) ? RouteResultLeg$JourneyPlannerResultLegMode.Walking : RouteResultLeg$JourneyPlannerResultLegMode.Subway;
                    String lineName = stop.line.name;
                    stop.hasLine = true;
                    // Direction name recorded when the path left station1; it is empty when no
                    // direction id matched.
                    stop.destinationName = posDirection.get((int) station1);


                    if (dataManager.isLastLine(lid2)) {
                        c.getString(R.string.journey_walk);
                        stop.destinationName = AppUtils.capitalise(c.getString(R.string.journey_footwalk_to, dataManager.getStationDisplayName(c, station2)));
                    }

                    rpStops.add(stop);
                }
            }

            rpResult.stops = rpStops;
            rpResult.origin = origin;
            rpResult.destination = destination;
        }

        return rpResult;
    }
}
