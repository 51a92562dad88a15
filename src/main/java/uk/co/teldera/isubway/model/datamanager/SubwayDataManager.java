/*
 * Loads a transit network from binary asset files into memory and answers station, line and route
 * queries against it. The constructor reads the files in a fixed order into public arrays and
 * maps: lines, service periods, routes, stations, per-map station coordinates, graph nodes, graph
 * links, directions, points of interest and station codes. Coordinates need the stations map to be
 * filled first. findRoute runs a cheapest-first search, with relaxNeighbours expanding each node
 * through the node and link arrays and insertSorted keeping the queue ordered by cost. Station
 * names are read lazily from a strings file cached in stringTable, and each read also overwrites
 * stringCount, which getSearchResults relies on.
 */
package uk.co.teldera.isubway.model.datamanager;

import app.config.AppConfig;
import app.config.PercentageRolloutManager;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import datasource.LineRepository;
import comparators.IntKeyComparator;
import uk.co.teldera.isubway.model.PointOfInterest;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.ByteArrayDataInput;

/**
 * All lookup methods read the tables the constructor fills. An IOException in one loader stops the
 * loads after it, so later tables stay null or empty.
 */
public final class SubwayDataManager {
    /**
     * Maps a station index to its details. Keys come from the stations file, and
     * loadStationCoords, findRoute and the lookups all go through this map.
     */
    public final HashMap<Integer, LineDetails> stations;
    /**
     * Holds NamedCount entries from station_codes.dat: name is a code and count is the station
     * index it belongs to. One station may have several entries.
     */
    public final ArrayList stationCodes;
    /**
     * Indexed by the line index stored in each lines.dat record, so an index missing from the file
     * leaves a null slot.
     */
    public Line[] lines;
    /**
     * Indexed by route index; linkRoute and nodeRouteIndex point into it.
     */
    public LineRecord[] routes;
    /**
     * The node arrays are parallel and indexed by node index: nodeStations gives the station a
     * node belongs to and nodeRouteIndex gives its route.
     */
    public short[] nodeStations;
    public short[] nodeRouteIndex;
    /**
     * nodeLinkStart and nodeLinkCount mark each node's slice of nodeLinks, which holds link
     * indexes.
     */
    public int[] nodeLinkStart;
    public byte[] nodeLinkCount;
    public int[] nodeLinks;
    /**
     * The link arrays are parallel and indexed by link index. A linkRoute of -1 marks a link with
     * no route, which relaxNeighbours costs as a change.
     */
    public int[] linkFrom;
    public int[] linkTo;
    public short[] linkRoute;
    public short[] linkCost;
    public short[] linkFlags;

    public int lineCount;
    /**
     * Every readStationName call sets this to the first short of the string record it has just
     * read.
     */
    public int stringCount;

    /**
     * The whole strings file, held in memory from the first name lookup on.
     */
    public ByteArrayDataInput stringTable;
    public PercentageRolloutManager[] timezones;

    /** The service periods (timezones), under the name the period dialog uses. */
    public PercentageRolloutManager[] getRolloutManagers() {
        return timezones;
    }

    public short[] directionIds;
    public String[] directionNames;
    /**
     * Holds the offset of the last flagged service period in timezones.dat, not an array index.
     */
    public int defaultTimezone;
    public final String dataFolder;
    public PointOfInterest[] pointsOfInterest;

    public SubwayDataManager(Context context) {
        stations = new HashMap<>();
        stationCodes = new ArrayList();
        lines = null;
        routes = null;
        nodeStations = null;
        nodeRouteIndex = null;
        nodeLinkStart = null;
        nodeLinkCount = null;
        nodeLinks = null;
        linkFrom = null;
        linkTo = null;
        linkRoute = null;
        linkCost = null;
        linkFlags = null;
        timezones = null;
        directionIds = null;
        directionNames = null;
        // Every asset path except the station coordinates is built from this folder.
        dataFolder = (String) AppConfig.getInstance().dataFolder;
        // The order matters: loadStationCoords writes into station entries created by
        // loadStations. A missing file makes open throw, which skips every later load.
        // loadDirections and loadPois catch a missing file themselves, so loadStationCodes still
        // runs after them.
        try {
            loadLines(context);
            loadTimezones(context);
            loadRoutes(context);
            loadStations(context);

            // Loads one coordinate file per configured map, each stored under its map index.
            for (int i = 0; i < AppConfig.getInstance().getMapCount(context); i++) {
                loadStationCoords(context, i);
            }

            loadNodes(context);
            loadLinks(context);
            loadDirections(context);
            loadPois(context);
            loadStationCodes(context);
        } catch (IOException invalidData) {
            invalidData.printStackTrace();
        }
    }

    // Inserts the node keeping the vector ordered by ascending cost (binary search).
    public static void insertSorted(Vector vector, RouteNodeBase routeNodeBase) {
        // When the new cost equals existing costs, it lands beside them, but its position among
        // those equal costs depends on the search path.
        int size = vector.size();
        if (size == 0) {
            vector.addElement(routeNodeBase);
            return;
        }
        // With one element, an equal cost goes after it.
        if (size == 1) {
            int firstElementCost = ((RouteNodeBase) vector.firstElement()).cost;
            int costIndex = 1;
            if (routeNodeBase.cost < firstElementCost) {
                costIndex = 0;
            }
            vector.insertElementAt(routeNodeBase, costIndex);
            return;
        }
        // A cost below the first or above the last goes straight to the front or the back without
        // a search.
        int high = size - 1;
        int elementCost = ((RouteNodeBase) vector.elementAt(0)).cost;
        int lastCost = ((RouteNodeBase) vector.elementAt(high)).cost;
        int costIndex2 = routeNodeBase.cost;
        if (costIndex2 < elementCost) {
            vector.insertElementAt(routeNodeBase, 0);
            return;
        }
        if (costIndex2 > lastCost) {
            vector.insertElementAt(routeNodeBase, size);
            return;
        }
        // The loop keeps cost(low) <= new cost <= cost(high) and stops when the two are adjacent,
        // then inserts at high. Example: with costs [2, 5, 9] and a new cost of 6, the probe at
        // index 1 (cost 5) moves low to 1, high - low is then 1, and 6 goes in at index 2, giving
        // [2, 5, 6, 9].
        int low = 0;
        while (high - low != 1) {
            // size is reused here as the probe index.
            size = (high + low) / 2;
            int midCost = ((RouteNodeBase) vector.elementAt(size)).cost;
            int cost = routeNodeBase.cost;
            // An exact match inserts before the probed element and ends the search early.
            if (cost == midCost) {
                vector.insertElementAt(routeNodeBase, size);
                return;
            } else if (cost > midCost) {
                low = size;
            } else {
                high = size;
            }
        }
        vector.insertElementAt(routeNodeBase, high);
    }

    /**
     * Each record is a route index, a line index, a boolean, a short and a name. Each is stored at
     * its own index in routes, so records may come in any order but every index must be below the
     * count. A read error is logged, and the slots not yet filled stay null.
     */
    public final void loadRoutes(Context context) throws IOException {
        String routesDatafile = dataFolder + "routes.dat";
        InputStream inputStream = context.getAssets().open(routesDatafile);
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            try {
                short numRoutes = dataInputStream.readShort();
                routes = new LineRecord[(int) numRoutes];
                for (int i = 0; i < numRoutes; i++) {
                    short routeIndex = dataInputStream.readShort();
                    short lineIndex = dataInputStream.readShort();
                    boolean interchange = dataInputStream.readBoolean();
                    short reverse = dataInputStream.readShort();
                    String name = dataInputStream.readUTF();
                    routes[routeIndex] = new LineRecord(lineIndex, interchange, reverse, name);
                }
            } catch (IOException invalidFile) {
                AppUtils.logError("DataManager", "Error loading Routes");
                invalidFile.printStackTrace();
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each record holds a station index, then strings and flags in a fixed order, then a byte
     * count and that many ints. Details are keyed by station index, so a later record with the
     * same index replaces the earlier one.
     */
    public final void loadStations(Context context) throws IOException {
        String path = dataFolder + "stations.dat";
        InputStream inputStream = context.getAssets().open(path);
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            try {
                short count = dataInputStream.readShort();
                for (int i = 0; i < count; i++) {
                    short stationIndex = dataInputStream.readShort();
                    String stationName = dataInputStream.readUTF();
                    String extraText = dataInputStream.readUTF();
                    boolean hasFaregates = dataInputStream.readBoolean();
                    boolean passengerAssistance = dataInputStream.readBoolean();
                    boolean emergencyStop = dataInputStream.readBoolean();
                    // Read and dropped to keep the stream aligned with the record layout, as is
                    // the boolean after locations.
                    dataInputStream.readBoolean();
                    boolean weekendService = dataInputStream.readBoolean();
                    short nightServiceDay = dataInputStream.readShort();
                    String nightServiceNote = dataInputStream.readUTF();
                    String fileRef = dataInputStream.readUTF();
                    String locations = dataInputStream.readUTF();
                    dataInputStream.readBoolean();
                    boolean certLegFound = dataInputStream.readBoolean();
                    String startStation = dataInputStream.readUTF();
                    // This byte is the number of ints that follow in the record.
                    byte endStation = dataInputStream.readByte();
                    int[] interchangeStations = new int[(int) endStation];
                    for (int j = 0; j < endStation; j++) {
                        interchangeStations[j] = dataInputStream.readInt();
                    }
                    LineDetails lineDetails = new LineDetails(stationIndex, interchangeStations, stationName, extraText, nightServiceDay, hasFaregates, passengerAssistance, emergencyStop, weekendService, nightServiceNote, fileRef, locations, certLegFound, startStation);
                    stations.put((int) stationIndex, lineDetails);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each record is a code, the station index and a string that is read and dropped. Entries keep
     * file order, which sets the order in which getStationDisplayName lists the codes.
     */
    public final void loadStationCodes(final Context context) throws IOException {
        String path = dataFolder + "station_codes.dat";
        InputStream inputStream = context.getAssets().open(path);
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            try {
                short count = dataInputStream.readShort();
                for (int i = 0; i < count; i++) {
                    String stationCode = dataInputStream.readUTF();
                    short stationIndex = dataInputStream.readShort();
                    dataInputStream.readUTF();
                    stationCodes.add(new NamedCount(stationCode, stationIndex));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The path comes from the map config's dataLocation value, not from dataFolder, so each map's
     * file is found through its own config. Pairs are stored in the station's linkMap under
     * dataIndex.
     */
    public final void loadStationCoords(final Context context, final int dataIndex) throws IOException {
        String path = AppConfig.getInstance().getMapConfig(context, dataIndex).json.optString("dataLocation") + "stationcoords.dat";
        InputStream inputStream = context.getAssets().open(path);
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            try {
                short count = dataInputStream.readShort();
                for (int i = 0; i < count; i++) {
                    short stationIndex = dataInputStream.readShort();
                    short coord1 = dataInputStream.readShort();
                    short coord2 = dataInputStream.readShort();
                    // A pair with either value 0 is not stored, so getCoordX and getCoordY return
                    // 0 for it, the same as for a station with no entry.
                    if (coord1 != 0 && coord2 != 0) {
                        LineDetails station = (LineDetails) stations.get((int) stationIndex);
                        (station.linkMap).put(dataIndex, new IndexPair(coord1, coord2));
                    }
                }
            } catch (IOException invalidData) {
                invalidData.printStackTrace();
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each record is a string and a boolean that are dropped, then an offset and a flag; a
     * PercentageRolloutManager is built from the offset. This loader catches any Exception while
     * reading, not only IOException.
     */
    public final void loadTimezones(Context context) throws IOException {
        String path = dataFolder + "timezones.dat";
        InputStream inputStream = context.getAssets().open(path);
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            try {
                short count = dataInputStream.readShort();
                timezones = new PercentageRolloutManager[(int) count];
                for (int i = 0; i < count; i++) {
                    dataInputStream.readUTF();
                    short tzOffset = dataInputStream.readShort();
                    dataInputStream.readBoolean();
                    boolean weekday = dataInputStream.readBoolean();
                    PercentageRolloutManager timezone = new PercentageRolloutManager(tzOffset);
                    timezones[i] = timezone;
                    // If several records carry the flag, the last one wins; if none does,
                    // defaultTimezone stays 0.
                    if (weekday) {
                        defaultTimezone = tzOffset;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the nearest station on the line that has nightService set, by distance in metres.
     * Returns -1 when the line has no such station.
     */
    public final int nearestActiveStation(LatLng latLng, int lineId) {
        ArrayList<LineDetails> stationsForLine = (ArrayList<LineDetails>) getStationsForLine(lineId);
        int minDistanceMetres = Integer.MAX_VALUE;
        int lineIndex = -1;
        for (LineDetails lineDetails : stationsForLine) {
            if (lineDetails.nightService) {
                int distance = uk.co.teldera.isubway.location.LocationUtils.distanceMetres(latLng.latitude, latLng.longitude, lineDetails.latitude, lineDetails.longitude);
                if (distance < minDistanceMetres) {
                    lineIndex = lineDetails.lineIndex;
                    minDistanceMetres = distance;
                }
            }
        }
        return lineIndex;
    }

    /**
     * Keeps up to three station indexes, nearest first, among the stations linked to lineId that
     * have both weekendService and nightService set. Each slot starts with distance
     * Integer.MAX_VALUE and index 0, so with fewer than three matches the remaining slots hold 0.
     */
    public final ArrayList nearestActiveStations(LatLng latLng, int lineId) {
        ArrayList<Integer> stationIds = new ArrayList<>(3);
        ArrayList<Integer> distances = new ArrayList<>(3);
        for (int j = 0; j < 3; j++) {
            distances.add(j, Integer.MAX_VALUE);
            stationIds.add(j, 0);
        }
        ArrayList<LineDetails> stationsForLine = (ArrayList<LineDetails>) getStationsForLine(lineId);
        for (LineDetails lineDetails : stationsForLine) {
            if ((!lineDetails.hasLink(lineId)) || (!lineDetails.weekendService) || (!lineDetails.nightService)) {
                continue;
            }

            int distance = uk.co.teldera.isubway.location.LocationUtils.distanceMetres(latLng.latitude, latLng.longitude, lineDetails.latitude, lineDetails.longitude);
            // Inserting at the first farther slot shifts the rest down, and removing index 3 drops
            // the farthest. Example: distances [100, 300, MAX] and a new 200 go in at index 1,
            // leaving [100, 200, 300] after the removal. On a tie, the station already held stays
            // ahead.
            for (int j = 0; j < 3; j++) {
                if (distance < distances.get(j)) {
                    stationIds.add(j, lineDetails.lineIndex);
                    distances.add(j, distance);
                    stationIds.remove(3);
                    distances.remove(3);
                    break;
                }
            }
        }
        return stationIds;
    }

    // Cheapest-first search over the route node graph from the start station's nodes to any node of the end station.
    public final RouteNode[] findRoute(int startStation, int endStation, boolean allowTransfers, int serviceMask, String routeFilter) {
        RouteNodeBase[] routeNodeBases;
        Vector vector = new Vector();
        // Maps a node index to the best node object found so far, so a node reached again is
        // updated rather than duplicated.
        Hashtable hashtable = new Hashtable();
        // This check runs outside the try and throws its own message. The end-station check inside
        // the try is caught and rethrown as Unable to find a route.
        if (startStation <= -1) {
            throw new IllegalStateException("Unable to find start station '");
        }
        LineDetails line = (LineDetails) stations.get(startStation);
        // Every node of the start station enters the queue at cost 0, so the search starts from
        // all of them at once.
        for (int i = 0; i < line.stationIndexes.length; i++) {
            int nodeIndex = line.stationIndexes[i];
            RouteNodeBase startNode = new RouteNode(nodeIndex);
            startNode.cost = 0;
            startNode.prevRouteNode = null;
            startNode.prevLinkIndex = -1;
            insertSorted(vector, startNode);
            // Keys are boxed Integers here and in relaxNeighbours; both sides must use the same
            // key type for lookups to match.
            hashtable.put(startNode.nodeIndex, startNode);
        }
        try {
            if (endStation <= -1) {
                throw new IllegalStateException("Unable to find end station '");
            }
            boolean found = false;
            RouteNodeBase routeNodeBase = null;
            // The queue front is always the cheapest pending node, so the first node popped whose
            // station is endStation ends the search. With non-negative link costs, that node ends
            // the cheapest path.
            while (true) {
                if (vector.size() == 0) {
                    break;
                }
                routeNodeBase = (RouteNodeBase) vector.firstElement();
                vector.removeElementAt(0);
                if (this.nodeStations[routeNodeBase.nodeIndex] == endStation) {
                    found = true;
                    break;
                } else {
                    relaxNeighbours(hashtable, vector, routeNodeBase, allowTransfers, serviceMask, routeFilter);
                }
            }
            if (found) {
                // The first pass counts the prevRouteNode chain. The second fills the array from
                // the back, so index 0 is a start node and the last entry is the end node.
                int count = 0;
                for (RouteNodeBase node = routeNodeBase; node != null; node = node.prevRouteNode) {
                    count++;
                }
                routeNodeBases = new RouteNodeBase[count];
                for (; routeNodeBase != null; routeNodeBase = routeNodeBase.prevRouteNode) {
                    count--;
                    routeNodeBases[count] = routeNodeBase;
                }
            } else {
                routeNodeBases = null;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            throw new IllegalStateException("Unable to find a route");
        }
        // A null result means the queue emptied without reaching endStation.
        if (routeNodeBases == null) {
            return null;
        }
        // Every node was created as a RouteNode, so the cast holds.
        RouteNode[] routeNodeArr = new RouteNode[routeNodeBases.length];
        for (int i = 0; i < routeNodeBases.length; i++) {
            routeNodeArr[i] = (RouteNode) routeNodeBases[i];
        }
        return routeNodeArr;
    }

    /**
     * Expands one popped node across its links and queues or improves each neighbour. For each
     * link, the other end is whichever endpoint is not this node. A route-less link (-1) costs 6
     * when allowTransfers is set and 9999 otherwise, so such changes are still possible but
     * heavily penalised. Any other link costs its linkCost.
     */
    public final void relaxNeighbours(Hashtable hashtable, Vector vector, RouteNodeBase routeNodeBase, boolean allowTransfers, int serviceMask, String routeFilter) {
        LineRecord lineRecord;
        int nodeIndex = routeNodeBase.nodeIndex;
        // The links of node n are nodeLinks[nodeLinkStart[n]] through nodeLinks[nodeLinkStart[n] +
        // nodeLinkCount[n] - 1].
        for (int linkOffset = 0; linkOffset < this.nodeLinkCount[nodeIndex]; linkOffset++) {
            int linkIndex = this.nodeLinks[this.nodeLinkStart[nodeIndex] + linkOffset];
            int fromNode = this.linkFrom[linkIndex];
            int currentNode = routeNodeBase.nodeIndex;
            int otherNode = fromNode == currentNode ? this.linkTo[linkIndex] : fromNode;
            short routeIndex = this.linkRoute[linkIndex];
            if (routeIndex != -1) {
                lineRecord = this.routes[routeIndex];
            } else {
                lineRecord = null;
            }
            // Each link is stored once; forward is true when the link is walked from linkFrom to
            // linkTo.
            boolean forward = fromNode == currentNode;
            boolean matchesFilter = true;
            // A route is allowed when any bit of its mask matches the caller's serviceMask.
            // Route-less links are always allowed.
            boolean serviceAllowed = lineRecord == null || (serviceMask & lineRecord.serviceMask) != 0;
            if (lineRecord != null) {
                String routeName = lineRecord.name;
                // With no filter, only unnamed routes pass. With a filter, a named route passes
                // only if its lower-cased name contains the filter, so the filter must already be
                // lower case to match; unnamed routes always pass.
                if (routeFilter == null) {
                    matchesFilter = routeName == null || routeName.isEmpty();
                } else if (!routeName.toLowerCase().contains(routeFilter) && !routeName.isEmpty()) {
                    matchesFilter = false;
                }
            }
            // One-way routes can only be followed forward.
            if (serviceAllowed && matchesFilter && (forward || lineRecord == null || !lineRecord.oneWay)) {
                // Example: from a node at cost 10, a route-less link with allowTransfers false
                // gives 10 + 9999 = 10009.
                int newCost = routeNodeBase.cost + (routeIndex == -1 ? allowTransfers ? (short) 6 : (short) 9999 : this.linkCost[linkIndex]);
                Integer key = Integer.valueOf(otherNode);
                RouteNodeBase existing = (RouteNodeBase) hashtable.get(key);
                if (existing != null) {
                    // On a cheaper path, the node is removed and reinserted so the queue stays
                    // sorted by cost. A node no longer in the queue is simply queued again.
                    if (newCost < existing.cost) {
                        vector.removeElement(existing);
                        existing.cost = newCost;
                        existing.prevRouteNode = routeNodeBase;
                        existing.prevLinkIndex = linkIndex;
                        insertSorted(vector, existing);
                    }
                } else {
                    RouteNodeBase routeNode = new RouteNode(otherNode);
                    routeNode.cost = newCost;
                    routeNode.prevRouteNode = routeNodeBase;
                    routeNode.prevLinkIndex = linkIndex;
                    insertSorted(vector, routeNode);
                    hashtable.put(key, routeNode);
                }
            }
        }
    }

    /**
     * Returns the display names of the station's lines after sorting with IntKeyComparator(10).
     * Duplicates are dropped, and names keep the order in which they are first seen.
     */
    public final ArrayList getLineNames(int stationIndex) {
        ArrayList arrayList = new ArrayList();
        ArrayList linesForStation = getLinesForStation(stationIndex);
        linesForStation.sort(new IntKeyComparator(10));
        Iterator it = linesForStation.iterator();
        while (it.hasNext()) {
            Line line = (Line) it.next();
            if (!arrayList.contains(line.displayName)) {
                arrayList.add(line.displayName);
            }
        }
        return arrayList;
    }

    /**
     * Unlike nearestActiveStation, every station linked to the line counts. A minDistance of -1
     * means no station has been seen yet. Returns -1 when there is no station or on any exception.
     */
    public final int nearestStation(LatLng latLng, int lineId) {
        try {
            ArrayList stationsForLine = getStationsForLine(lineId);
            int minDistance = -1;
            int lineIndex = -1;
            for (Object object : stationsForLine) {
                LineDetails lineDetails = (LineDetails) object;
                int distance = uk.co.teldera.isubway.location.LocationUtils.distanceMetres(latLng.latitude, latLng.longitude, lineDetails.latitude, lineDetails.longitude);
                if (minDistance == -1 || distance < minDistance) {
                    lineIndex = lineDetails.lineIndex;
                    minDistance = distance;
                }
            }
            return lineIndex;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final LineDetails getStation(int stationIndex) {
        return (LineDetails) this.stations.get(stationIndex);
    }

    /**
     * A negative index gives null; any other index must lie within lines.
     */
    public final Line getLine(int lineIndex) 
    {
        if (lineIndex > -1) {
            return this.lines[lineIndex];
        }
        return null;
    }

    /**
     * Matches the name exactly and case-sensitively, with no visibility check, unlike
     * getLineIgnoreCase and findVisibleLine.
     */
    public final Line getLineByName(String name) 
    {
        for (Line line : this.lines) {
            if (line.name.equals(name)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Matches case-insensitively, and the line must be both visible and selectable.
     */
    public final Line findVisibleLine(String name) {
        for (Line line : this.lines) {
            if (line.visible && line.selectable && line.name.equalsIgnoreCase(name)) {
                return line;
            }
        }
        return null;
    }

    /**
     * A negative index gives an empty list. Otherwise the list holds one Line per id from
     * getLineIdsForStation, sorted with IntKeyComparator(9).
     */
    public final ArrayList getLinesForStation(int stationIndex) {
        ArrayList arrayList = new ArrayList();
        if (stationIndex >= 0) {
            for (short lineId : getLineIdsForStation(stationIndex)) {
                arrayList.add(getLine(lineId));
            }
        }
        arrayList.sort(new IntKeyComparator(9));
        return arrayList;
    }

    // Returns the station closest to the map point, -1 if none is near enough, -2 for a station that cannot be selected.
    public final int findNearestStation(int x, int y, int lineIndex, boolean ignoreDistance) {
        // The distance is |x - from| + |y - to| in map coordinates keyed by lineIndex, not metres.
        // Stations are searched in this object, but the selectability check reads the station from
        // LineRepository's instance.
        SubwayDataManager manager = LineRepository.getInstance();
        float minDistance = Float.MAX_VALUE;
        int nearestStationIndex = -1;
        for (LineDetails line : (Collection<LineDetails>) stations.values()) {
            if (line != null && line.hasLink(lineIndex)) {
                float distanceX = Math.abs((float) x - line.getFromIndex(lineIndex));
                float distance = Math.abs((float) y - line.getToIndex(lineIndex)) + distanceX;
                if (distance < minDistance) {
                    nearestStationIndex = line.lineIndex;
                    minDistance = distance;
                }
            }
        }
        // A station is accepted when its distance is at most 40 or ignoreDistance is set. Example:
        // a tap at (120, 70) and a station at (100, 50) give 20 + 20 = 40, which is accepted; a
        // distance of 41 would give -1.
        if ((ignoreDistance || !(minDistance > 40.0F)) && nearestStationIndex != -1) {
            // A station with weekendService but without nightService gives -2 instead of its
            // index.
            if (manager.getStation(nearestStationIndex).weekendService && !manager.getStation(nearestStationIndex).nightService) {
                return -2;
            }
            return nearestStationIndex;
        }
        return -1;
    }

    /**
     * Matches case-insensitively and requires the line to be visible, but skips the selectable
     * check of findVisibleLine.
     */
    public final Line getLineIgnoreCase(String name) 
    {
        for (Line line : this.lines) {
            if (line.visible && line.name.equalsIgnoreCase(name)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Scans station indexes 0 to size - 1 in order, so it only finds stations whose keys fall in
     * that range. A null or empty code gives -1.
     */
    public final int findStationIndex(String code) {
        if (code != null && code.length() != 0) {
            for (int i = 0; i < this.stations.size(); i++) {
                if (code.equals(getStation(i).code)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Collects the line of each of the station's node routes, skipping lines that are missing,
     * hidden or of lineType 3. The Hashtable drops duplicates, and the result is sorted ascending
     * because the key order is arbitrary. An unknown station gives an empty array.
     */
    public final short[] getLineIdsForStation(int stationIndex) {
        LineDetails line = getStation(stationIndex);
        if (line != null) {
            Hashtable hashtable = new Hashtable();
            for (int nodeIndex : line.stationIndexes) {
                if (this.routes != null && this.nodeRouteIndex != null) {
                    LineRecord lineRecord = this.routes[this.nodeRouteIndex[nodeIndex]];
                    Short lineId = (short) lineRecord.lineIndex;
                    Line line2 = getLine(lineRecord.lineIndex);
                    if (line2 != null && line2.visible && line2.lineType != 3) {
                        hashtable.put(lineId, lineId);
                    }
                }
            }
            short[] lineIds = new short[hashtable.size()];
            Enumeration keys = hashtable.keys();
            int count = 0;
            while (keys.hasMoreElements()) {
                Short key = (Short) keys.nextElement();
                short shortValue = key.shortValue();
                lineIds[count] = shortValue;
                lineIds[count] = shortValue;
                count++;
            }
            Arrays.sort(lineIds);
            return lineIds;
        }
        return new short[0];
    }

    /**
     * Lists stations on the line that have nightService and both coordinates non-zero for lineId.
     * Unless includeAll is set, they also need weekendService.
     */
    public final ArrayList getSearchResults(Context context, int lineId, boolean includeAll) {
        ArrayList arrayList = new ArrayList();
        for (LineDetails lineDetails : (ArrayList<LineDetails>) getStationsForLine(lineId)) {
            if (lineDetails.nightService && lineDetails.getFromIndex(lineId) != 0 && lineDetails.getToIndex(lineId) != 0 && (includeAll || lineDetails.weekendService)) {
                // Arguments are evaluated left to right, so getStationDisplayName has already read
                // the name and set stringCount before stringCount is read here.
                arrayList.add(new StationSearchResult(getStationDisplayName(context, lineDetails.lineIndex), (short) stringCount, SearchableLocation.Type.STATION));
            }
        }
        return arrayList;
    }

    /**
     * Returns 0 when the station is unknown or has no stored coordinates for that map. getCoordY
     * works the same way with the second value.
     */
    public final int getCoordX(int mapIndex, int stationIndex) {
        LineDetails station = getStation(stationIndex);
        int coord = 0;
        if (station != null && station.linkMap.get(mapIndex) != null) {
            coord = ((IndexPair) station.linkMap.get(mapIndex)).fromIndex;
        }
        return coord;
    }

    public final int getCoordY(int mapIndex, int stationIndex) {
        LineDetails station = getStation(stationIndex);
        int coord = 0;
        if (station != null && station.linkMap.get(mapIndex) != null) {
            coord = ((IndexPair) station.linkMap.get(mapIndex)).toIndex;
        }
        return coord;
    }

    /**
     * Appends every code whose NamedCount count equals the station index, in list order. Example:
     * codes AB and CD give "Name (AB, CD)", and a station with no codes gives the bare name. The
     * name is read at the station's order offset; any failure yields "".
     */
    public final String getStationDisplayName(Context context, int indexToCheck) {
        String codes = "";
        try {
            for (int i = 0; i < stationCodes.size(); i++) {
                if (((NamedCount) stationCodes.get(i)).count == indexToCheck) {
                    codes = codes + ((NamedCount) stationCodes.get(i)).name + ", ";
                }
            }
            if (codes.length() < 1) {
                return readStationName(context, getStation(indexToCheck).order);
            }
            // The substring drops the trailing comma and space.
            return readStationName(context, getStation(indexToCheck).order) + " (" + codes.substring(0, codes.length() - 2) + ")";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The station's name without its codes ("" when it cannot be read). */
    public final String getStationName(Context context, int stationIndex) {
        try {
            return readStationName(context, getStation(stationIndex).order);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final LineDetails stationById(int stationIndex) {
        return getStation(stationIndex);
    }

    public final ArrayList<Line> linesForStation(int stationIndex) {
        return getLinesForStation(stationIndex);
    }

    /** The line with this id (lower-case code, "u6"), or null. */
    public final Line getLineById(String id) {
        for (Line line : this.lines) {
            if (line.id.equals(id)) {
                return line;
            }
        }
        return null;
    }

    /**
     * getLineByCode, findLine and getLine(String) all forward to getLineById.
     */
    public final Line getLineByCode(String code) {
        return getLineById(code);
    }

    public final Line findLine(String id) {
        return getLineById(id);
    }

    public final Line getLine(String id) {
        return getLineById(id);
    }

    /**
     * Returns "" for an unknown station.
     */
    public final String getStationCode(int stationIndex) {
        if (getStation(stationIndex) != null) {
            return getStation(stationIndex).code;
        }
        return "";
    }

    /**
     * Collects the stations whose hasLink accepts lineIndex, in the HashMap's iteration order,
     * which is not sorted.
     */
    public final ArrayList getStationsForLine(int lineIndex) {
        ArrayList arrayList = new ArrayList();
        for (LineDetails lineDetails : (Collection<LineDetails>) stations.values()) {
            if (lineDetails.hasLink(lineIndex)) {
                arrayList.add(lineDetails);
            }
        }
        return arrayList;
    }

    /**
     * Loads strings.dat on the first call and keeps it in stringTable for every later call. A
     * record at offset is a short copied into stringCount, a short byte length and that many
     * bytes. A length of 0 gives null.
     */
    public final String readStationName(Context context, int offset) throws IOException {
        if (stringTable == null) {
            String path = dataFolder + "strings.dat";
            InputStream inputStream = context.getAssets().open(path);
            if (inputStream != null) {
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                byte[] data;
                try {
                    // Copies the whole asset in 8192-byte chunks until read returns -1.
                    while (true) {
                        int read = dataInputStream.read(buffer);
                        if (-1 == read) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    data = byteArrayOutputStream.toByteArray();
                } catch (Exception readError) {
                    data = null;
                }
                // A read failure leaves stringTable null, so the next call tries to load the file
                // again.
                stringTable = data != null ? new ByteArrayDataInput(data) : null;
            } else {
                stringTable = null;
            }
        }
        if (stringTable == null) {
            return null;
        }
        try {
            stringTable.seek(offset);
            DataInputStream dataStream = stringTable.dataStream;
            stringCount = dataStream.readShort();
            short length = dataStream.readShort();
            if (length == 0) {
                return null;
            }
            byte[] bytes = new byte[length];
            for (int j = 0; j < length; j++) {
                bytes[j] = dataStream.readByte();
            }
            // The bytes are decoded with the platform default charset.
            return new String(bytes);
        } catch (Exception e) {
            // On failure, the table's stream is closed and null is returned.
            e.printStackTrace();
            InputStream tableStream = stringTable;
            try {
                if (tableStream != null) {
                    tableStream.close();
                }
            } catch (Exception e2) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * True for a line that leaves the station on foot (the walking line, last in lines.dat): a
     * route changing to it uses the station's own exits.
     */
    public final boolean isSpecialLine(int lineIndex) {
        return isLastLine(lineIndex);
    }

    /**
     * Compares with the last slot of lines, so lines must already be loaded.
     */
    public final boolean isLastLine(int lineIndex) {
        return lineIndex == this.lines.length - 1;
    }

    /**
     * True for the code of the last line, the walking line.
     */
    public final boolean isRestricted(String code) {
        return this.lines[this.lines.length - 1].code.equals(code);
    }

    /**
     * Each record is stored at its own line index. A read error keeps the records read so far and
     * leaves the other slots null. lineCount is the array length, not the number of records read.
     */
    public final void loadLines(Context context) throws IOException {
        String path = dataFolder + "lines.dat";
        InputStream open = context.getAssets().open(path);
        if (open == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(open);
        Line[] lineArr = null;
        try {
            try {
                short count = dataInputStream.readShort();
                lineArr = new Line[(int) count];
                for (int i = 0; i < count; i++) {
                    short lineIndex = dataInputStream.readShort();
                    String name = dataInputStream.readUTF();
                    int red = dataInputStream.readInt();
                    // ORing with -16777216 (0xFF000000) sets the top byte, so the colour is fully
                    // opaque when read as ARGB.
                    int red2 = -16777216 | dataInputStream.readInt();
                    String label = dataInputStream.readUTF();
                    String title = dataInputStream.readUTF();
                    String subtitle = dataInputStream.readUTF();
                    boolean hideLine = dataInputStream.readBoolean();
                    boolean smartFares = dataInputStream.readBoolean();
                    boolean oysterOnly = dataInputStream.readBoolean();
                    byte minimumOysterCap = dataInputStream.readByte();
                    String travelCardZones = dataInputStream.readUTF();
                    String lineCode = dataInputStream.readUTF();
                    String lineImage = dataInputStream.readUTF();
                    lineArr[lineIndex] = new Line(name, red, red2, title, subtitle, hideLine, smartFares, oysterOnly, label, minimumOysterCap, travelCardZones, lineIndex, lineCode, lineImage);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lines = lineArr;
        if (lines != null) {
            lineCount = lines.length;
        }
    }

    /**
     * Fills parallel arrays of length linkCount, storing each record at its own link index. A read
     * failure leaves the unfilled slots at 0.
     */
    public final void loadLinks(Context context) throws IOException {
        String path = dataFolder + "link.dat";
        InputStream inputStream = context.getAssets().open(path);
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            try {
                int linkCount = dataInputStream.readInt();
                linkFrom = new int[linkCount];
                linkTo = new int[linkCount];
                linkRoute = new short[linkCount];
                linkCost = new short[linkCount];
                linkFlags = new short[linkCount];
                for (int i = 0; i < linkCount; i++) {
                    int linkIndex = dataInputStream.readInt();
                    linkFrom[linkIndex] = dataInputStream.readInt();
                    linkTo[linkIndex] = dataInputStream.readInt();
                    linkRoute[linkIndex] = dataInputStream.readShort();
                    linkCost[linkIndex] = dataInputStream.readShort();
                    linkFlags[linkIndex] = dataInputStream.readShort();
                }
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file has two sections. First come nodeCount records of node index, station and route.
     * Then, for nodes 0 to nodeCount - 1 in order, a byte link count is followed by that many link
     * indexes.
     */
    public final void loadNodes(Context context) throws IOException {
        String path = dataFolder + "node.dat";
        InputStream inputStream = context.getAssets().open(path);
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            try {
                int nodeCount = dataInputStream.readInt();
                int totalLinkSlots = dataInputStream.readInt();
                nodeStations = new short[nodeCount];
                nodeRouteIndex = new short[nodeCount];
                nodeLinkStart = new int[nodeCount];
                nodeLinkCount = new byte[nodeCount];
                nodeLinks = new int[totalLinkSlots];
                for (int i = 0; i < nodeCount; i++) {
                    int nodeIndex = dataInputStream.readInt();
                    nodeStations[nodeIndex] = dataInputStream.readShort();
                    nodeRouteIndex[nodeIndex] = dataInputStream.readShort();
                }
                // Link lists are packed end to end. Example: counts 2, 0 and 3 give starts 0, 2
                // and 2 and use 5 slots of nodeLinks, which totalLinkSlots must cover.
                int linkCursor = 0;
                for (int i = 0; i < nodeCount; i++) {
                    nodeLinkStart[i] = linkCursor;
                    nodeLinkCount[i] = dataInputStream.readByte();
                    for (int j = 0; j < nodeLinkCount[i]; j++) {
                        nodeLinks[linkCursor] = dataInputStream.readInt();
                        linkCursor++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file is logged rather than thrown, so the constructor still goes on to loadPois
     * and loadStationCodes.
     */
    public final void loadDirections(Context context) throws IOException {
        try {
            String path = dataFolder + "direction.dat";
            InputStream inputStream = context.getAssets().open(path);
            if (inputStream == null) {
                return;
            }
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            try {
                try {
                    short count = dataInputStream.readShort();
                    directionIds = new short[count];
                    directionNames = new String[count];
                    for (int i = 0; i < count; i++) {
                        directionIds[i] = dataInputStream.readShort();
                        directionNames[i] = dataInputStream.readUTF();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            AppUtils.logError("DataManager", "Directions file not present");
        }
    }

    /**
     * Each record is stored at its own index. Latitude and longitude are kept as text in the file
     * and parsed with Double.valueOf. As in loadDirections, a missing file is logged instead of
     * thrown.
     */
    public final void loadPois(Context context) throws IOException {
        try {
            String path = dataFolder + "pois.dat";
            InputStream inputStream = context.getAssets().open(path);
            if (inputStream == null) {
                return;
            }
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            try {
                try {
                    short count = dataInputStream.readShort();
                    pointsOfInterest = new PointOfInterest[count];
                    for (int i = 0; i < count; i++) {
                        short poiIndex = dataInputStream.readShort();
                        String field1 = dataInputStream.readUTF();
                        String field2 = dataInputStream.readUTF();
                        String field3 = dataInputStream.readUTF();
                        String field4 = dataInputStream.readUTF();
                        String field5 = dataInputStream.readUTF();
                        String field6 = dataInputStream.readUTF();
                        String latitudeText = dataInputStream.readUTF();
                        String longitudeText = dataInputStream.readUTF();
                        String field9 = dataInputStream.readUTF();
                        this.pointsOfInterest[poiIndex] = new PointOfInterest(poiIndex, field1, field2, field3, field4, field5, field6, Double.valueOf(latitudeText).doubleValue(), Double.valueOf(longitudeText).doubleValue(), field9);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            AppUtils.logError("DataManager", "POI file not present");
        }
    }
}
