/*
 * Shows one station's departure boards as a list of its lines, and fills the tapped line with live
 * or scheduled departures grouped by platform. onCreate builds one LineStatus per distinct line
 * into stateStore, and the adapter shares that store and renders it. requestDepartures sends the
 * arrivals request for selectedLine at row selectedPosition; onResponse writes platforms and
 * first/last groups back into that same LineStatus and then tells the adapter to redraw.
 * departuresRequest holds the latest request, so replies to older ones are dropped. binding
 * doubles as the sign that the view still exists: it is set in onCreateView, cleared in
 * onDestroyView, and callbacks return early while it is null.
 */
package uk.co.teldera.isubway.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.melvovio.subscription.library.BillingHandler;
import com.melvovio.subscription.library.SubscriptionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.config.AppConfig;
import app.departures.ui.DepartureAdapter;
import app.listeners.BillingPurchaseListener;
import app.listeners.DispatchListener;
import app.network.ApiRequest;
import app.network.ResponseListener;
import app.route2.ClickHandler;
import app.state.StateStore;
import app.ui.BaseFragment;
import datasource.LineRepository;
import lineStatus.LineStatus;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.Arrival;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.departureboards.Departure;
import uk.co.teldera.isubway.model.departureboards.Platform;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * The departure boards of one station ("station-id"): a row per line of the station. Tapping a row
 * asks the arrivals request for that line's departures, which fill its platforms (next trains by
 * destination) and, with premium access, its first and last trains.
 */
public class DepartureBoardsFragment extends BaseFragment implements ResponseListener {
    public enum RequestType {
        DEPARTURE
    }

    public int stationId;
    public LineDetails selectedStation;
    public Line selectedLine;
    /**
     * -1 until departures are first asked for; requestDepartures copies selectedLine.lineId into
     * it.
     */
    public int selectedLineId = -1;
    /**
     * Row index into stateStore.lineStatuses, and -1 means no row; requestDepartures refuses any
     * value outside 0 to size minus one.
     */
    public int selectedPosition = -1;
    public RequestType requestType;
    /**
     * Made with the fragment and handed to the adapter, so both work on the same line list;
     * onResponse changes its entries in place.
     */
    public final StateStore stateStore = new StateStore();
    public DepartureAdapter adapter;
    /**
     * Non-null only between onCreateView and onDestroyView; the response callbacks test it before
     * they touch any view.
     */
    public AppConfig binding;
    /**
     * The latest request sent; each call to requestDepartures replaces it, and the callbacks
     * compare against it.
     */
    public ApiRequest departuresRequest;
    /**
     * Stays null when billing was not ready while the view was being built.
     */
    public BillingPurchaseListener billingListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, stationId keeps its default of 0.
        if (getArguments() != null) {
            stationId = getArguments().getInt("station-id");
        }
        selectedStation = LineRepository.getInstance().getStation(stationId);
        // One row per line of the station, each line once.
        ArrayList<String> ids = new ArrayList<>();
        for (Line line : LineRepository.getInstance().linesForStation(stationId)) {
            // Null entries are skipped and duplicates are matched on line.id, so the first line
            // seen with an id wins; lines with ids A, B, A give two rows, A then B.
            if (line != null && !ids.contains(line.id)) {
                ids.add(line.id);
                LineStatus status = new LineStatus();
                status.line = line;
                status.name = line.name;
                stateStore.lineStatuses.add(status);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_departure_boards, container, false);
        MaterialToolbar toolbar = view.findViewById(R.id.toolBar);
        TextView messageText = view.findViewById(R.id.message_text);
        SwipeRefreshLayout swipeRefresh = view.findViewById(R.id.swipeRefresh);
        RecyclerView list = view.findViewById(R.id.departure_list);
        binding = new AppConfig(view, list, messageText, swipeRefresh, 15);

        toolbar.setTitle(LineRepository.getInstance().getStationDisplayName(getActivity(), stationId));
        toolbar.setSubtitle(getString(R.string.departures));
        toolbar.setNavigationOnClickListener(new ClickHandler(this, 3));
        swipeRefresh.setOnRefreshListener(new DispatchListener(this, 3));

        adapter = new DepartureAdapter(this, this, requireActivity());
        adapter.setStateStore(stateStore);
        // The first and last trains need premium access.
        adapter.expanded = AppUtils.hasPremiumAccess();
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        // Checked once, here; the message stays until a response hides it or an error replaces it.
        if (!AppUtils.isNetworkConnected(requireContext())) {
            showOfflineState();
        }
        // When billing is not yet ready, no purchase listener is added.
        if (SubscriptionManager.getInstance().state == BillingHandler.InitialisationState.STATE_READY) {
            billingListener = new BillingPurchaseListener(this, 2);
            SubscriptionManager.getInstance().addListener(billingListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending request and the adapter's timer so that neither acts on a destroyed
        // view; binding is cleared last, which makes late callbacks return early.
        if (departuresRequest != null) {
            departuresRequest.cancel();
        }
        adapter.refreshTimer.cancel();
        SubscriptionManager.getInstance().removeListener(billingListener);
        binding = null;
    }

    @Override
    public boolean isNavigable() {
        // Back always leads to the fragment named StationInfoHoldFragment and is reported as
        // handled.
        navigateToMap();
        return true;
    }

    /**
     * Casts the host to HomeActivity, so any other host activity throws ClassCastException.
     */
    @Override
    public void navigateToMap() {
        ((HomeActivity) getActivity()).showFragment("StationInfoHoldFragment", null, null);
    }

    /** Asks for the departures of selectedLine, whose row is selectedPosition. */
    public void requestDepartures() {
        // Returns without sending when no line is chosen or the row is out of range, so the list
        // lookup below cannot throw.
        if (selectedLine == null || selectedPosition < 0 || selectedPosition >= stateStore.lineStatuses.size()) {
            return;
        }
        selectedLineId = selectedLine.lineId;
        LineStatus status = stateStore.lineStatuses.get(selectedPosition);
        // The first and last trains are asked for once, and only with premium access.
        boolean firstLast = AppUtils.hasPremiumAccess() && status.groups.isEmpty();
        // With station code X1, line name Red and a first premium request this gives
        // clusterid=X1&servicegroup=MXD-G-Red&firstlast=true; once groups hold data, later
        // requests send firstlast=false.
        String extra = "clusterid=" + selectedStation.code + "&servicegroup=MXD-G-" + selectedLine.name + "&firstlast=" + firstLast;
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
        // Replacing the field makes onResponse and onError ignore any earlier request still in
        // flight.
        departuresRequest = new ApiRequest(this);
        departuresRequest.execute(AppUtils.buildUrl(getContext(), "arrivals", extra));
    }

    /** Loads the selected line's departures again. */
    public void loadDepartures() {
        requestDepartures();
    }

    @Override
    public void onResponse(ApiRequest request, String response) {
        // Drops replies to superseded requests and replies that arrive after the view was
        // destroyed.
        if (request != departuresRequest || binding == null) {
            return;
        }
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
        ((TextView) binding.messageText).setVisibility(View.GONE);
        LineStatus status = stateStore.lineStatuses.get(selectedPosition);
        try {
            // getJSONObject throws when any of the three levels is missing, and that reaches the
            // catch before platforms are cleared, so the previous departures stay listed beside
            // the error message.
            JSONObject result = new JSONObject(response).getJSONObject("msptl_response")
                    .getJSONObject("server_response").getJSONObject("fboard_result");
            String requestTime = result.optString("fboard_request_time");
            // Cleared only after the envelope has parsed, then rebuilt from the events in response
            // order.
            status.platforms.clear();
            JSONArray events = result.optJSONArray("fboard_events");
            // A missing events array leaves the line with no platforms.
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                Departure departure = new Departure();
                departure.title = event.optString("departing_to");
                // An event counts as live when it has eta; otherwise its scheduled sta time is
                // used.
                departure.isLive = event.has("eta");
                int seconds = Arrival.secondsBetween(event.optString(departure.isLive ? "eta" : "sta"), requestTime);
                // Whole minutes, truncated and never below 0: 150 seconds gives 2, 59 gives 0, and
                // -90 gives -1, which is clamped to 0.
                departure.time = String.valueOf(Math.max(0, seconds / 60));
                departure.detail = event.optString("next_stop");
                // Events with the same platform text go into one Platform, so each platform keeps
                // its departures in response order.
                platformNamed(status, event.optString("platform")).departures.add(departure);
            }
            JSONArray firstLast = result.optJSONArray("summarized_first_last");
            // Replaced only when the array is present, so a reply to a firstlast=false request
            // keeps the groups parsed earlier.
            if (firstLast != null) {
                status.groups.clear();
                for (int i = 0; i < firstLast.length(); i++) {
                    status.groups.addAll(LineStatus.parseFirstLast(firstLast.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a bad event partway through the loop, shows the error
            // but still redraws with whatever was filled in so far.
            e.printStackTrace();
            showError();
        }
        // Runs on success and on failure alike, so the list always matches stateStore.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(ApiRequest request, Exception error) {
        if (request != departuresRequest || binding == null) {
            return;
        }
        error.printStackTrace();
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
        showError();
        // Clears the adapter's selected row before redrawing, so the failed line is not left
        // selected.
        adapter.selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public void showError() {
        TextView message = (TextView) binding.messageText;
        // With a connection the server-error text is shown; without one, the general loading
        // error.
        message.setText(AppUtils.isNetworkConnected(requireContext()) ? R.string.loading_server_error : R.string.loading_error);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showError, this also stops the refresh indicator.
     */
    public void showOfflineState() {
        TextView message = (TextView) binding.messageText;
        message.setText(R.string.network_error);
        message.setVisibility(View.VISIBLE);
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
    }

    /** After a purchase change: the first and last trains show with premium access. */
    public void refreshBoards() {
        // adapter is null before onCreateView; a view built later reads premium access itself in
        // onCreateView.
        if (adapter != null) {
            adapter.expanded = AppUtils.hasPremiumAccess();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search by exact name, appending a new Platform when none matches, so platforms appear
     * in the order of their first event.
     */
    private static Platform platformNamed(LineStatus status, String name) {
        for (Platform platform : status.platforms) {
            if (platform.name.equals(name)) {
                return platform;
            }
        }
        Platform platform = new Platform();
        platform.name = name;
        status.platforms.add(platform);
        return platform;
    }
}
