/*
 * Keeps line alert settings in the "LineNotificationPrefs" shared preferences: the chosen days,
 * times and line codes as comma-joined strings, plus the notification preference by its text.
 * parseLineResponse copies server values into those keys, and the save methods write them from the
 * UI, each through formatList. A lazily created singleton holds notifiedLines, the saved codes
 * narrowed to active, notifiable lines; filterActiveLines replaces that list whenever lines are
 * loaded or saved. As a ResponseListener the singleton also drives its host fragment, refreshing
 * it after a lines sync and ending the loading state after start or stop requests succeed or fail.
 */
package uk.co.teldera.isubway.model.linestatus;

import app.ui.DelayedActionRunnable;
import app.ui.LineStatusFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import datasource.LineRepository;

import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.AppUtils;

import app.network.ApiRequest;
import app.network.ResponseListener;

public final class LineNotificationManager implements ResponseListener {

    // Host fragment
    public LineStatusFragment fragment;
    /**
     * formatList strips spaces, so labels written with "+", like the default stored times, keep
     * their exact text through a save and load.
     */
    public static final String[] weekDays = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    public static final String[] weekdays = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};
    public static final String[] weekendDays = {"Saturday", "Sunday"};
    public static final String[] rushHours = {"Morning+Rush", "Afternoon+Rush"};

    // Temporary storage of notified lines
    public ArrayList notifiedLines;

    /**
     * Splits the stored Days string on commas; with no stored value it returns the five weekdays
     * in lowercase, the same case parseLineResponse saves.
     */
    public static String[] loadDays(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
        String daysFiltered = prefs.getString("Days", "monday,tuesday,wednesday,thursday,friday");
        AppUtils.logDebug("LineNotificationManager", "get days = " + daysFiltered);
        // The empty check comes first because "".split(",") yields one empty element, not an empty
        // array.
        if (daysFiltered.length() == 0) {
            return new String[0];
        } else {
            return daysFiltered.split(",");
        }
    }

    /**
     * Returns every saved line code as stored, even those filterActiveLines drops, and refreshes
     * the singleton's notifiedLines as a side effect. Example: stored "a,x" where only a matches
     * an active notifiable line returns [a, x] and leaves notifiedLines as [a].
     */
    public static String[] loadLines(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
        String linesFiltered = prefs.getString("Lines", "");
        AppUtils.logDebug("LineNotificationManager", "get lines = " + linesFiltered);
        if (linesFiltered.isEmpty()) {
            return new String[0];
        } else {
            filterActiveLines(linesFiltered.split(","));
            return linesFiltered.split(",");
        }
    }

    public static String[] loadTimes(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
        String timesFiltered = prefs.getString("Times", "Rush+Hour+AM,Midday,Rush+Hour+PM");
        AppUtils.logDebug("LineNotificationManager", "get times = " + timesFiltered);
        if (timesFiltered.length() == 0) {
            return new String[0];
        } else {
            return timesFiltered.split(",");
        }
    }

    // Singleton
    public static LineNotificationManager instance = null;

    /**
     * Ensure single instance of this class is created if one is not existing, then return it.
     *
     * @return the shared line notification manager instance
     */
    public static LineNotificationManager getInstance() {
        // The list is seeded empty so getLines and getTempNotifiedLines can copy it before any
        // load or save has run filterActiveLines.
        if (instance == null) {
            instance = new LineNotificationManager();
            instance.notifiedLines = new ArrayList();
        }
        return instance;
    }

    public static LineNotificationManager$NotificationPreference loadNotificationPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
        // A missing key gives OFF; stored text that matches no constant falls through to CUSTOM,
        // so "peak" returns PEAK and "sometimes" returns CUSTOM.
        String p = prefs.getString("Notifcation_Pref", LineNotificationManager$NotificationPreference.OFF.toString());

        for (LineNotificationManager$NotificationPreference pref : LineNotificationManager$NotificationPreference.values()) {
            if (Objects.equals(pref.toString(), p)) {
                return pref;
            }
        }

        // Fallback to custom
        return LineNotificationManager$NotificationPreference.CUSTOM;
    }

    /**
     * Turns Arrays.toString output into the stored comma form: "[monday, friday]" becomes
     * "monday,friday". Every bracket and space is removed, including ones inside an element; null
     * returns null.
     */
    public static String formatList(String text) {
        if (text != null) {
            return text.replace("[", "").replace("]", "").replace(" ", "");
        }
        return null;
    }

    public static void parseLineResponse(Context context, String response) throws JSONException {
        AppUtils.logDebug("LineNotificationManager", "parseLineResponse [" + response + "]");
        // Throws JSONException when the text is not JSON or lacks the msptl_response and
        // server_response objects; nothing is saved in that case.
        JSONObject data = new JSONObject(response).getJSONObject("msptl_response").getJSONObject("server_response");

        // Each of the three arrays is saved only when present and non-empty, so a response that
        // omits one keeps the previously stored value for that key.
        JSONArray daysJsonArray = data.optJSONArray("monitor_days");
        AppUtils.logDebug("LineNotificationManager", "parseLineResponse days[" + daysJsonArray + "]");
        if (daysJsonArray != null && daysJsonArray.length() > 0){
            String[] days = new String[daysJsonArray.length()];
            for (int i=0; i < daysJsonArray.length(); i++) {
                // Lowercased with Locale.UK, the same case as the loadDays defaults.
                days[i] = daysJsonArray.getString(i).toLowerCase(Locale.UK);
            }
            AppUtils.logDebug("LineNotificationManager", "saveDays [" + Arrays.toString(days) + "]");
            SharedPreferences.Editor editor = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE).edit();
            String s = formatList(Arrays.toString(days));
            AppUtils.logError("LineNotificationManager", "put days = " + s);
            editor.putString("Days", s);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a load straight after sees the new value.
            editor.apply();
        }
        JSONArray linesJsonArray = data.optJSONArray("monitor_res_ids");
        AppUtils.logDebug("LineNotificationManager", "parseLineResponse lines[" + linesJsonArray + "]");
        if (linesJsonArray != null && linesJsonArray.length() > 0) {
            String[] lines = new String[linesJsonArray.length()];
            for (int i = 0; i < linesJsonArray.length(); i++) {
                lines[i] = (linesJsonArray.getString(i));
            }
            // Goes through saveLines so notifiedLines is refreshed along with the stored codes.
            saveLines(lines, context);
        }

        JSONArray timesJsonArray = data.optJSONArray("monitor_times");
        AppUtils.logDebug("LineNotificationManager", "parseLineResponse times[" + timesJsonArray + "]");
        if (timesJsonArray != null && timesJsonArray.length() > 0) {
            String[] times = new String[timesJsonArray.length()];
            for (int i = 0; i < timesJsonArray.length(); i++) {
                times[i] = (timesJsonArray.getString(i));
            }
            AppUtils.logDebug("LineNotificationManager", "saveTimes [" + Arrays.toString(times) + "]");
            SharedPreferences.Editor editor = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE).edit();
            String s = formatList(Arrays.toString(times));
            AppUtils.logError("LineNotificationManager", "put times = " + s);
            editor.putString("Times", s);
            editor.apply();
        }
    }

    /**
     * Writes days and times in one editor and one apply, so both keys change together.
     */
    public static void saveDayTime(String[] daysRange, String[] timesRange, @NonNull Context context) {
        AppUtils.logDebug("LineNotificationManager", "saveDayTime [" + Arrays.toString(daysRange) + "] [" + Arrays.toString(timesRange) + "]");
        SharedPreferences settings = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String days = formatList(Arrays.toString(daysRange));
        String times = formatList(Arrays.toString(timesRange));
        AppUtils.logError("LineNotificationManager", "put days = " + days);
        AppUtils.logError("LineNotificationManager", "put times = " + times);
        editor.putString("Days", days);
        editor.putString("Times", times);
        editor.apply();
    }

    public static void saveLines(String[] range, @NonNull Context context) {
        AppUtils.logDebug("LineNotificationManager", "saveLines [" + Arrays.toString(range) + "]");
        SharedPreferences settings = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String s = formatList(Arrays.toString(range));
        AppUtils.logError("LineNotificationManager", "put lines = " + s);
        editor.putString("Lines", s);
        editor.apply();
        // Runs after the write so the in-memory list matches what was just stored, narrowed to
        // active notifiable lines.
        filterActiveLines(range);
    }

    public static void saveNotificationPreference(LineNotificationManager$NotificationPreference state,  @NonNull  Context context){
        SharedPreferences settings = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the toString text, which loadNotificationPreference compares against each
        // constant.
        editor.putString("Notifcation_Pref", state.toString());
        editor.apply();
    }

    /**
     * Keeps each non-null slug that equals, ignoring case, the code of a line that is both active
     * and notifiable, in input order and with duplicates kept; the kept text is the slug as given,
     * not the line's code. With no LineRepository instance the result is empty. The result
     * replaces the singleton's notifiedLines, creating the singleton if needed.
     */
    public static void filterActiveLines(String[] slugs) {
        ArrayList<String> lineSlugs = new ArrayList<>();
        // Collect the codes that match a line supporting notifications

        for (String s : slugs) {
            if (s != null && LineRepository.getInstance() != null) {
                for (Line line : LineRepository.getInstance().lines) {
                    if (line.active && line.notifiable
                            && line.code.equalsIgnoreCase(s)) {
                        lineSlugs.add(s);
                        // One match is enough; the break stops later lines from adding the same
                        // slug again.
                        break;
                    }
                }
            }
        }
        getInstance().notifiedLines = lineSlugs;
    }

    @Override
    public final void onResponseReceived(ApiRequest request, String response) {
        AppUtils.logInfo("LineNotificationManager", "responseReceived " + request.type);
        AppUtils.logInfo("LineNotificationManager", response);
        Context context = null;

        // Request types are compared ignoring case; types other than lines, start and stop are
        // only logged.
        if (request.type.equalsIgnoreCase("lines")) {
            try {
                if (request.context != null) {
                    context = (Context) request.context.get();
                }
                // Any exception from parsing is printed, and the fragment refresh below still
                // runs.
                parseLineResponse(context, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment != null) {
                AppUtils.logInfo("LineStatusFragment", "notification sync completed");
                if (fragment.getActivity() != null) {
                    // Posts DelayedActionRunnable with code 1 to the UI thread; nothing is posted
                    // when the fragment has no activity.
                    fragment.getActivity().runOnUiThread(new DelayedActionRunnable(fragment, 1));
                }
            }
        } else if (request.type.equalsIgnoreCase("start")) {
            // A successful start or stop shows the success result and then ends the loading
            // display.
            if (fragment != null) {
                fragment.showMonitorResult(true);
            }
            if (request.context != null) {
                context = (Context) request.context.get();
            }
            if (fragment != null) {
                fragment.binding.processing.setVisibility(View.GONE);
                fragment.viewModel.isLoading.setValue(false);
            }
        } else if (request.type.equalsIgnoreCase("stop")) {
            if (fragment != null) {
                fragment.showMonitorResult(true);
            }
            if (request.context != null) {
                context = (Context) request.context.get();
            }
            if (fragment != null) {
                fragment.binding.processing.setVisibility(View.GONE);
                fragment.viewModel.isLoading.setValue(false);
            }
        }
    }

    @Override
    public final void onRequestFailed(ApiRequest request, Exception e) {
        AppUtils.logInfo("LineNotificationManager", "requestFailed " + request.type);
        e.printStackTrace();

        // Start and stop failures show the failure result and end the loading display; a failed
        // lines sync is only logged.
        if (request.type.equalsIgnoreCase("start")) {
            if (fragment != null) {
                fragment.showMonitorResult(false);
                fragment.binding.processing.setVisibility(View.GONE);
                fragment.viewModel.isLoading.setValue(false);
            }

        } else if (request.type.equalsIgnoreCase("stop")) {
            if (fragment != null) {
                fragment.showMonitorResult(false);
                fragment.binding.processing.setVisibility(View.GONE);
                fragment.viewModel.isLoading.setValue(false);
            }

        }
    }

    @NonNull
    public final ArrayList getTempNotifiedLines() {
        // Deduplicates through a HashSet, so the resulting order is unspecified. The field is
        // replaced and that same list is returned, not a copy, so a caller's edits change the
        // manager's list. Example: [a, b, a] gives a and b in either order.
        HashSet hs = new HashSet(notifiedLines);
        notifiedLines = new ArrayList(hs);
        AppUtils.logDebug("LineNotificationManager", "getTempNotifiedLines [" + notifiedLines + "]");
        return notifiedLines;
    }

    public final void syncWithServer() {
        AppUtils.logDebug("LineNotificationManager", "syncWithServer");
        // Only resets the host fragment's loading display.
        if (fragment != null) {
            fragment.binding.processing.setVisibility(View.GONE);
            fragment.viewModel.isLoading.setValue(false);
        }
    }

    /** loadLines under the name the line status screen calls. */
    public static String[] getLines(@NonNull Context context) {
        // Returns codes unfiltered and refreshes notifiedLines, as loadLines does.
        return loadLines(context);
    }

    /** The saved lines that have alerts, as the last load or save left them. */
    @NonNull
    public final ArrayList<String> getLines() {
        // A copy, so callers can edit it without touching notifiedLines; it stays empty until a
        // load or save has run filterActiveLines.
        return new ArrayList<String>(notifiedLines);
    }

    /** getTempNotifiedLines under the name the line status screen calls. */
    @NonNull
    public final ArrayList<String> dedupeNotifiedLines() {
        return getTempNotifiedLines();
    }

    /** loadDays under the names the custom settings call. */
    public static String[] getDays(@NonNull Context context) {
        return loadDays(context);
    }

    public static String[] getSelectedDays(@NonNull Context context) {
        return loadDays(context);
    }

    /** loadTimes under the names the custom settings call. */
    public static String[] getTimes(@NonNull Context context) {
        return loadTimes(context);
    }

    public static String[] getSelectedTimes(@NonNull Context context) {
        return loadTimes(context);
    }

    /** saveDayTime under the name the custom settings call. */
    public static void saveSchedule(String[] daysRange, String[] timesRange, @NonNull Context context) {
        saveDayTime(daysRange, timesRange, context);
    }

    /** syncWithServer under the name the custom settings call. */
    public final void sync() {
        syncWithServer();
    }
}
