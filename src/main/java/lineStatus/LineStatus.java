/*
 * Gathers everything shown for one line group at a station. List getters create their list on
 * first use, so callers can add to the returned list directly and always get the same instance
 * back. Groups sort by the order of their first line. parseFirstLast turns one JSON entry of first
 * and last trains into the item groups this class keeps in groups.
 */
package lineStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ItemGroup;
import app.config.LinkInfo;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.departureboards.Platform;

/**
 * The live state of one line group at a station: its lines and service codes, the statuses of the
 * station status request, the platforms with their next departures, and the first and last trains
 * (one group per direction, one item per kind of day).
 */
public final class LineStatus implements Comparable<LineStatus> {
    /** The position of this group's card in the list. */
    public int id;
    /**
     * name and colour are set by callers. Nothing here derives them from lines.
     */
    public String name;
    public int colour;
    public ArrayList<String> lineNames;
    public ArrayList<Line> lines;
    public ArrayList<StatusEntry> statuses;
    /**
     * A single line set by callers, apart from the lines list.
     */
    public Line line;
    public final ArrayList<Platform> platforms = new ArrayList<>();
    public final ArrayList<ItemGroup> groups = new ArrayList<>();

    /**
     * Returns lineNames itself, not a copy, so additions through it change this group.
     */
    public ArrayList<String> serviceCodes() {
        if (lineNames == null) {
            lineNames = new ArrayList<>();
        }
        return lineNames;
    }

    public ArrayList<Line> getLines() {
        if (lines == null) {
            lines = new ArrayList<>();
        }
        return lines;
    }

    /**
     * Builds a new list each call, in lines order, so adding to the result leaves lines unchanged.
     */
    public ArrayList<String> getLineIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Line each : getLines()) {
            ids.add(each.id);
        }
        return ids;
    }

    public ArrayList<StatusEntry> getStatusEntries() {
        if (statuses == null) {
            statuses = new ArrayList<>();
        }
        return statuses;
    }

    /**
     * Both first-and-last getters return the same groups list.
     */
    public ArrayList<ItemGroup> firstLast() {
        return groups;
    }

    public ArrayList<ItemGroup> getFirstLastGroups() {
        return groups;
    }

    /** By the order of the first line (lines.dat order); groups without lines come last. */
    @Override
    public int compareTo(LineStatus other) {
        // Integer.compare instead of subtraction, since MAX_VALUE minus a negative order would
        // overflow.
        return Integer.compare(firstLineOrder(), other.firstLineOrder());
    }

    private int firstLineOrder() {
        // Empty lines give MAX_VALUE, so such groups sort after all others and compare equal among
        // themselves. Example: first-line orders 3 and 7 compare as −1.
        return getLines().isEmpty() ? Integer.MAX_VALUE : getLines().get(0).order;
    }

    /**
     * One entry of summarized_first_last: {"code": line id, "title": towards, "times": [{"days",
     * "first", "last"}]} gives a group with that code and title and an item per times entry (link
     * the days, title the first train, description the last).
     */
    public static ArrayList<ItemGroup> parseFirstLast(JSONObject entry) throws JSONException {
        ItemGroup group = new ItemGroup();
        // getString throws JSONException when code or title is missing, so the whole entry fails.
        group.code = entry.getString("code");
        group.title = entry.getString("title");
        // A missing or non-array times gives a group with no items rather than an error.
        JSONArray times = entry.optJSONArray("times");
        for (int i = 0; times != null && i < times.length(); i++) {
            JSONObject time = times.getJSONObject(i);
            LinkInfo item = new LinkInfo();
            // optString gives "" for missing keys, so an incomplete times entry still yields an
            // item.
            item.link = time.optString("days");
            item.title = time.optString("first");
            item.description = time.optString("last");
            group.getItems().add(item);
        }
        // The result always holds exactly one group.
        ArrayList<ItemGroup> parsed = new ArrayList<>();
        parsed.add(group);
        return parsed;
    }
}
