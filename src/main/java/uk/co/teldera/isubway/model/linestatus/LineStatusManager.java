/*
 * Turns line status responses into three lists of LineSelector rows, for planned works, weekend
 * works and current status, built by parseStatuses and held by the singleton instance. getLines
 * picks one list by time period and can narrow it to the line codes saved through
 * LineNotificationManager. Responses are handled only for a null request or the stored request
 * object, and a handled response or any failure tells the host fragment to finish loading. The
 * lists are cleared and refilled in place, so a list handed out earlier changes with each new
 * response.
 */
package uk.co.teldera.isubway.model.linestatus;

import app.config.LineSelector;

import app.ui.LineStatusFragment;

import android.content.Context;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import datasource.LineRepository;

import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.viewmodel.LineStatusViewModel;

import app.network.ApiRequest;
import app.network.ResponseListener;

public final class LineStatusManager implements ResponseListener {

    // So we can notify fragment of loading state after requests
    public LineStatusFragment fragment;
    public static LineStatusManager instance;
    public final ArrayList allLines = new ArrayList<>();
    public final ArrayList weekendLines = new ArrayList<>();
    public final ArrayList plannedLines = new ArrayList<>();

    /**
     * The request whose response onResponseReceived accepts, compared by identity rather than
     * equals.
     */
    public ApiRequest request;

    // Ordinal suffixes indexed by day of the month
    public static final String[] ordinalSuffixes = {
            "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
            "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            "th", "st"
    };

    /**
     * Parses a yyyy-MM-dd date, renders it as weekday, month name and day in the default locale,
     * then appends the suffix for that day, so a date on the 22nd ends in "22nd". Text that fails
     * to parse, including the empty string optString gives for a missing field, is returned
     * unchanged.
     */
    public static String formatDateWithSuffix(String dateString) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = inputFormat.parse(dateString);
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());

            // Get the day of the month and apply the appropriate suffix
            int day = Integer.parseInt(new SimpleDateFormat("d", Locale.getDefault()).format(date));

            // The day number comes from formatting the date with "d" and parsing it back, and it
            // indexes ordinalSuffixes.
            return outputFormat.format(date) + ordinalSuffixes[day];
        } catch (ParseException e) {
            e.printStackTrace();
            // Fallback to original string if parsing fails
            return dateString;
        }
    }

    public static LineStatusManager getInstance() {
        if (instance == null) {
            instance = new LineStatusManager();
        }
        return instance;
    }

    /**
     * The stored request is matched by reference; a response to any other request object is
     * ignored and does not finish loading.
     */
    @Override
    public final void onResponseReceived(@Nullable ApiRequest request, String response) {
        // A null request, or the stored one, carries status JSON to parse.
        if (request == null || request == this.request) {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("msptl_response").getJSONObject("server_response");
                if (data.has("lines")){
                    parseStatuses(data.optJSONArray("lines"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure goes through onRequestFailed, which already finishes loading,
                // before the call below.
                onRequestFailed(null, e);
            }
            if (fragment != null) {
                fragment.finishLoading();
            }
        }
        // When the response belongs to the stored request, finishLoading is reached a second time
        // here.
        if (request != null && request == this.request) {
            if (request.context != null) {
                Context context = (Context) request.context.get();
            }
            if (fragment != null) {
                fragment.finishLoading();
            }
        }
    }

    @Override
    public final void onRequestFailed(@Nullable ApiRequest request, Exception e) {
        // The lists are left as they were, so getLines keeps returning the previous statuses.
        e.printStackTrace();
        if (fragment != null) {
            fragment.finishLoading();
        }
    }

    /**
     * @param context context
     * @param timePeriod time period
     * @param usersOnly only return lines user is subscribed to
     * @return lines list for time period specified and whether we only want lines user is subscribed
     * to OR all lines
     */
    public final ArrayList getLines(Context context, LineStatusViewModel.TimePeriod timePeriod, boolean usersOnly) {
        // Default to all lines
        ArrayList tmpLines = allLines;

        // Ordinal 1 selects the weekend statuses, 2 the planned ones
        int ordinal = timePeriod.ordinal();
        // Any ordinal other than 1 or 2 falls back to allLines.
        if (ordinal == 1) {
            tmpLines = weekendLines;
        } else if (ordinal == 2) {
            tmpLines = plannedLines;
        }

        // A null context skips the filter and returns the full list for the period.
        if (usersOnly && context != null) {
            ArrayList lines = new ArrayList();

            LineNotificationManager manager = LineNotificationManager.getInstance();
            // loadLines is static, and calling it also refreshes the notification manager's
            // notifiedLines; the codes are those saved, not narrowed by line activity.
            ArrayList<String> userSubscriptions = new ArrayList<>(Arrays.asList(manager.loadLines(context)));

            // With no saved lines the result is empty, not the full list.
            if (userSubscriptions.size() != 0) {
                for (LineSelector ls : (ArrayList<LineSelector>) tmpLines) {
                    // Every saved code matching the row's slug ignoring case adds the row, so
                    // codes differing only in case add the same row twice.
                    for (String s : userSubscriptions) {
                        if (s.equalsIgnoreCase(ls.getSlug())) {
                            lines.add(ls);
                        }
                    }
                }
            }
            return lines;
        }
        // The live list is returned, not a copy; the next parseStatuses clears and refills it.
        return tmpLines;
    }

    /**
     * Three passes over the same array: planned statuses fill plannedLines, weekend statuses
     * fill weekendLines and current statuses allLines. Each list is cleared before its pass, so it
     * reflects only this response, and a null array leaves the lists as they were.
     */
    public final void parseStatuses(JSONArray jsonLines) {

        if (jsonLines == null) {
            return;
        }

        ///// Planned Statuses
        plannedLines.clear();

        // Passes run in this order, so an exception during a pass leaves the lists of earlier
        // passes rebuilt, the current list partly filled and the lists of later passes as before.
        for (int i = 0; i < jsonLines.length(); i++) {
            LineSelector l = new LineSelector();
            JSONObject jLine = jsonLines.optJSONObject(i);
            if (jLine.has("mxd_id")) {
                // String.valueOf keeps a numeric id as its text; the repository lookup adds
                // interchange and line index only when a line has that id.
                l.slug = String.valueOf(jLine.opt("mxd_id"));
                Line line = LineRepository.getInstance().getLineById(l.slug);
                if (line != null) {
                    l.hasInterchange = line.hasInterchange;
                    l.lineIndex = line.lineIndex;
                }
            }
            if (jLine.has("name")) {
                l.locationName = jLine.optString("name");
            }
            // A row joins plannedLines only when the line has a non-empty planned object with a
            // line_statuses array; an empty array still adds the row with no entries.
            if (jLine.has("planned") && jLine.opt("planned") != null) {
                JSONObject jPlanned = jLine.optJSONObject("planned");
                if (jPlanned != null && jPlanned.length() > 0 && jPlanned.has("line_statuses")) {
                    JSONArray jBits = jPlanned.optJSONArray("line_statuses");
                    if (jBits != null) {
                        l.stops = new String[jBits.length()];
                        for (int j = 0; j < jBits.length(); j++) {
                            // Build the HTML text: the bold date range, if any, then the reason
                            StringBuilder currentText = new StringBuilder("");
                            if (jBits.optJSONObject(j).has("date_periods") && jBits.optJSONObject(j) != null
                                    && jBits.optJSONObject(j).optJSONArray("date_periods") != null && jBits.optJSONObject(j).optJSONArray("date_periods").length() > 0) {
                                // Only the first date period is shown.
                                JSONObject datePeriod = jBits.optJSONObject(j).optJSONArray("date_periods").optJSONObject(0);

                                currentText.append("<b>" + formatDateWithSuffix(datePeriod.optString("from_date")));
                                // A period starting and ending on the same day shows one bold
                                // date; otherwise it shows "from - to".
                                if (!formatDateWithSuffix(datePeriod.optString("from_date")).equals(formatDateWithSuffix(datePeriod.optString("to_date")))) {
                                    currentText.append(" - ").append(formatDateWithSuffix(datePeriod.optString("to_date")));
                                }
                                currentText.append("</b>");
                                currentText.append("<br>");
                            }
                            currentText.append((jBits.optJSONObject(j).optString("reason")));
                            // Two breaks separate statuses and none follow the last, so three
                            // statuses get separators after the first and second only.
                            if (jBits.length() > 1 && j + 1 != jBits.length()) {
                                currentText.append("<br>").append("<br>");
                            }
                            l.stops[j] = currentText.toString();
                        }
                        plannedLines.add(l);
                    }
                }
            }
        }

        ///// Other (Weekend Works) Statuses
       weekendLines.clear();
        // The label lets a good-service status skip the whole line.
        nextLine:
        for (int i = 0; i < jsonLines.length(); i++) {
            LineSelector l = new LineSelector();
            JSONObject jLine = jsonLines.optJSONObject(i);

            if (jLine.has("mxd_id")) {
                l.slug = jLine.optString("mxd_id");
                Line line = LineRepository.getInstance().getLineById(l.slug);
                if (line != null) {
                    l.hasInterchange = line.hasInterchange;
                    l.lineIndex = line.lineIndex;
                }
            }
            if (jLine.has("name")) {
                l.locationName = jLine.optString("name");
            }
            if (jLine.has("weekend") && jLine.opt("weekend") != null) {
                JSONObject jPlanned = jLine.optJSONObject("weekend");
                if (jPlanned != null && jPlanned.length() > 0 && jPlanned.has("line_statuses")) {
                    JSONArray jBits = jPlanned.optJSONArray("line_statuses");
                    if (jBits != null) {
                        // Entries without a status stay null in platforms.
                        l.platforms = new String[jBits.length()];
                        for (int j = 0; j < jBits.length(); j++) {
                            // Substitute in the status text if it exists, then the reason text.
                            if (jBits.optJSONObject(j).has("status")) {
                                // A line with a good service is left out of the weekend list
                                if (jBits.optJSONObject(j).optString("status").toLowerCase(Locale.UK).contains("good")) {
                                    // Matching is case-insensitive, so "Good Service" in any
                                    // status drops the line from the weekend list, even after
                                    // earlier statuses were formatted.
                                    continue nextLine;
                                }
                                StringBuilder currentText = new StringBuilder("<b>" + jBits.optJSONObject(j).optString("status") + "</b><br>");
                                if (jBits.optJSONObject(j).has("reason")) {
                                    currentText.append((jBits.optJSONObject(j).optString("reason")));
                                }
                                if (jBits.length() > 1 && j + 1 != jBits.length()) {
                                    currentText.append("<br>").append("<br>");
                                }
                                l.platforms[j] = currentText.toString();
                            }
                        }
                        // Reached only when no status mentions good; an empty line_statuses array
                        // still adds the row.
                        weekendLines.add(l);
                    }
                }
            }
        }

        ///// Current Statuses
        allLines.clear();
        for (int i = 0; i < jsonLines.length(); i++) {
            JSONObject jLine = jsonLines.optJSONObject(i);
            JSONObject jCurrent = jLine.optJSONObject("current");
            JSONArray jBits = jCurrent != null ? jCurrent.optJSONArray("line_statuses") : null;
            // Lines with no current object, no statuses or a non-object first status get no row.
            if (jBits == null || jBits.length() == 0 || jBits.optJSONObject(0) == null) {
                continue;
            }
            // The first status is the line's headline and its reason the details.
            JSONObject jStatus = jBits.optJSONObject(0);
            // Only the first status is used; later ones are ignored.
            LineSelector l = new LineSelector(jStatus.optString("status"), jStatus.optString("reason"));
            // optString gives an empty slug and name when those fields are missing.
            l.slug = jLine.optString("mxd_id");
            l.locationName = jLine.optString("name");
            Line line = LineRepository.getInstance().getLineById(l.slug);
            if (line != null) {
                l.hasInterchange = line.hasInterchange;
                l.lineIndex = line.lineIndex;
            }
            allLines.add(l);
        }
    }

}
