/*
 * Shows one station's arrival boards as a list of cards, one per station group, built from a
 * station-status response and then filled with live arrivals for the selected card. onCreateView
 * reads the station id and either reuses station-status JSON cached in the activity-scoped
 * QueryViewModel (loadStations) or fetches it (loadStationStatus). Both network calls report to
 * onResponse, which tells them apart by request identity: the status reply is parsed into the
 * static stations list and cards, while a reply to requestArrivalBoard becomes Arrival objects
 * cached per station and grouped onto the card at the static selectedIndex. The static stations
 * list outlives each instance and is cleared in onDestroyView and navigateToMap, and
 * requestArrivalBoard needs it filled and selectedIndex in range.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.config.CacheHolder;
import app.config.StringTriple;
import app.departures.ui.ArrivalAdapter;
import app.listeners.BillingPurchaseListener;
import app.listeners.DispatchListener;
import app.network.ApiRequest;
import app.network.ResponseListener;
import app.press.LineStatusView;
import app.press.RetryTimerTask;
import app.press.ToggleTextClickListener;
import app.route2.ClickHandler;
import app.state.StateStore;
import app.analytics.Analytics;
import comparators.IntKeyComparator;
import app.viewmodel.QueryViewModel;
import app.viewmodel.StatusViewModel;

import com.google.android.material.appbar.MaterialToolbar;
import com.melvovio.subscription.library.BillingHandler;
import com.melvovio.subscription.library.SubscriptionManager;

import datasource.LineRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import lineStatus.LineStatus;
import lineStatus.StatusEntry;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.Arrival;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.FeatureFlags;

/**
 * Both ApiRequest fields deliver results to this one listener, so onResponse and onError must
 * compare the request reference to know which call finished.
 */
public class ArrivalBoardSelectionFragment extends BaseFragment implements ResponseListener {
    /**
     * Read from the "station-id" argument; it selects the station code sent to the server and also
     * serves as the key for the arrivals cache in CacheHolder.
     */
    public int stationId;
    /**
     * Raw station-status JSON; loadStations parses it into cards and the refresh branch of
     * onResponse reads its resource_array again to match services to status types.
     */
    public String resourcesJson;
    /**
     * Static, so it survives fragment recreation; it stays null until loadStations finds a
     * non-empty resource_array, and is reset to null when the view is destroyed or the user
     * leaves.
     */
    public static StateStore stations;
    public TextView messageView;
    public QueryViewModel viewModel;
    /**
     * Static index into both stations.items and stationCards for the card whose arrivals are
     * shown; -1 means no card is selected, and every use below checks for it.
     */
    public static int selectedIndex;
    /**
     * arrivalsRequest fetches station status and refreshRequest fetches arrival boards; both are
     * cancelled in onPause and onDestroyView.
     */
    public ApiRequest arrivalsRequest,refreshRequest;
    /**
     * Card at position i is built from stations.items at position i, so the two lists share
     * indexes as long as cards are built only through buildStationCards.
     */
    public final ArrayList<LineStatusView> stationCards = new ArrayList<>();
    public SubwayDataManager dataManager;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Created in onCreateView once all required views are found and set back to null in
     * onDestroyView, so methods using it must run only while the view exists.
     */
    public AppConfig binding;
    public BillingPurchaseListener billingListener;

    /**
     * Hides the message text, then adds one LineStatusView per station item to the list container
     * and records it in stationCards so later code can reach a card by index.
     */
    public final void buildStationCards() {
        ((TextView) binding.messageText).setVisibility(View.GONE);

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // setMargins takes pixels: 16 left and right, 12 above each card and none below, so the
        // gap between cards comes only from the top margin.
        cardParams.setMargins(16, 12, 16, 0);

        // The message is hidden before this check, so with no items the screen shows neither cards
        // nor a message.
        if (stations == null || stations.items == null) return;
        for (int i = 0; i < stations.items.size(); i++) {
            // Overwrites each item's id with its list position, keeping item id, list index and
            // stationCards index equal after sorting.
            stations.items.get(i).id = i;

            // requireContext throws if the fragment is detached, so this must run while attached.
            LineStatusView card = new LineStatusView(requireContext(), stations.items.get(i));
            stationCards.add(card);
            ((LinearLayout) binding.listContainer).addView(card, cardParams);
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
        }
    }

    /**
     * Starts the station-status request for this station, or, when offline, shows the network
     * error instead; the reply arrives in onResponse as arrivalsRequest.
     */
    public final void loadStationStatus() {
        if (AppUtils.isNetworkConnected(requireContext())) {
            try {
                arrivalsRequest = new ApiRequest(this);
                // The server identifies the station by its repository code, not by stationId; e.g.
                // a station coded X gives the query "clusterid=X".
                String clusterId = "clusterid=" + LineRepository.getInstance().getStation(stationId).code;
                // The spinner is turned on before sending; it is turned off by buildStationCards
                // on success or by onError on failure.
                String url = AppUtils.buildUrl(requireContext(), "stationstatus", clusterId);
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
                arrivalsRequest.execute(url);
            } catch (Exception e) {
                e.printStackTrace();
                onError(null, e);
            }
        }else {
            // getString needs an attached fragment, so the message is only set while an activity
            // is present.
            if(getActivity() != null){
                messageView.setText(getString(R.string.network_error));
                refreshLayout.setRefreshing(false);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes the first/last-service section of one card from its station item, returning
     * quietly for -1, an empty list or an index past the end.
     */
    public final void updateFirstLast(int index) {
        if (index == -1) return;
        try {
            if (stations.items == null || stations.items.isEmpty() || index >= stations.items.size())return;
            // Checked separately because stationCards can be shorter than stations.items when
            // cards have not been built yet.
            if (index < stationCards.size()) stationCards.get(index).setupFirstLast(stations.items.get(index));
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public final void onResponse(ApiRequest request, String output) {
        // A reply that arrives after the fragment has detached is dropped, since the code below
        // needs a context and views.
        if (getContext() == null) return;

        // Station-status reply: it is kept, shared through the ViewModel, and turned into station
        // cards.
        if (request == arrivalsRequest && output != null) {
            resourcesJson = output;
            // postValue stores the JSON in the activity-scoped ViewModel, so a recreated fragment
            // reads it at onCreateView and skips the network call.
            viewModel.query.postValue(resourcesJson);
            ((TextView) binding.messageText).setVisibility(View.GONE);
            loadStations();
        }

        // Arrival-board reply: this branch runs only for refreshRequest and only while the refresh
        // layout and activity exist.
        if (refreshLayout != null && output != null && getActivity() != null && request == refreshRequest) {
            refreshLayout.setRefreshing(false);
            AppUtils.logDebug("ArrivalBoardSelectionFragment", "response received, refreshed arrival boards");
            // Arrivals are cached per station id, so a new reply for the same station replaces the
            // previous list.
            int key = stationId;

            ArrayList<Arrival> arrivals = new ArrayList<>();
            try {
                // Any missing level in msptl_response.server_response.fboard_result makes
                // optJSONObject return null and the next call throw, which the catch below turns
                // into an empty list.
                JSONObject fboardResult = new JSONObject(output).optJSONObject("msptl_response").optJSONObject("server_response").optJSONObject("fboard_result");
                if (fboardResult != null) {
                    JSONArray events = new JSONArray();
                    if (fboardResult.has("fboard_events")) {
                        events = fboardResult.optJSONArray("fboard_events");
                        if (events != null) {
                            for (int i = 0; i < events.length(); i++) {
                                JSONObject event = events.optJSONObject(i);
                                Arrival arrivalObj = new Arrival();
                                // Without an eta the scheduled time sta is used; every time is
                                // interpreted against fboard_request_time, the server's clock at
                                // reply time.
                                if (!event.has("eta")) {
                                    arrivalObj.setEtaFromTimes(event.optString("sta"), fboardResult.optString("fboard_request_time"));
                                } else {
                                    String eta = event.optString("eta");
                                    arrivalObj.setEtaFromTimes(eta, fboardResult.optString("fboard_request_time"));
                                    arrivalObj.setScheduled(false);
                                }
                                // An etd marks the arrival as live; without it the time is taken
                                // from sta.
                                if (event.has("etd")) {
                                    arrivalObj.setEtdFromTimes(event.optString("etd"), fboardResult.optString("fboard_request_time"));
                                    arrivalObj.setScheduled(false);
                                } else {
                                    arrivalObj.setEtaFromTimes(event.optString("sta"), fboardResult.optString("fboard_request_time"));
                                }
                                // Only events with neither eta nor etd count as scheduled, so a
                                // single live field is enough to show an arrival as real-time.
                                if (!event .has("eta") && !event .has("etd")) arrivalObj.setScheduled(true);
                                arrivalObj.setDepartingToStop(event.optString("departing_to"));
                                arrivalObj.setNextStop(event.optString("next_stop"));
                                // The line parsed from the service code is what getLine returns
                                // later when arrivals are matched to a service group.
                                arrivalObj.parseLine(event.optString("service"));
                                arrivalObj.setPlatform(event.optString("platform"));
                                arrivalObj.setStatus(event.optString("status_message"));
                                arrivalObj.setCurrentLocation(event.optString("vehicle_location"));
                                arrivals.add(arrivalObj);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                arrivals = new ArrayList<>();
            }
            // Stored before the UI work because the grouping loop below reads the list back from
            // the cache by the same key.
            CacheHolder.cache.put(key, arrivals);
            // Ends with one entry per service group: secondary holds the group code and primary
            // the comma-joined service codes of that group.
            ArrayList<StringTriple> lines = new ArrayList<>();
            try {
                JSONObject fboardResult = new JSONObject(output).optJSONObject("msptl_response").optJSONObject("server_response").optJSONObject("fboard_result");
                ArrayList<StringTriple> mDatasetTemp = new ArrayList<>();
                if (fboardResult != null) {
                    JSONArray services = fboardResult.optJSONArray("services");
                    JSONObject json = new JSONObject(resourcesJson);
                    JSONArray resources = json.optJSONObject("msptl_response").optJSONObject("server_response").optJSONArray("resource_array");
                    if (services != null) {
                        if (services.length() > 0) {
                            // Each service becomes a triple of code, group code and the first
                            // status type of a resource listing that code; when several resources
                            // list it, the last one found wins.
                            for (int i = 0; i < services.length(); i++) {
                                JSONObject obj = services.optJSONObject(i);
                                String code = obj.optString("code");
                                String group = obj.optString("group_code");
                                StringTriple triple = new StringTriple();
                                triple.primary = code;
                                triple.secondary = group;
                                for (int j = 0; resources != null && j < resources.length(); j++) {
                                    JSONObject serviceObj = resources.optJSONObject(j);
                                    JSONArray codes = serviceObj.optJSONArray("service_code_array");
                                    if (codes != null && codes.length() > 0) {
                                        for (int z = 0; z < codes.length(); z++) {
                                            String s1 = codes.optString(z);
                                            if (s1.equals(code)) {
                                                JSONArray statuses = serviceObj.optJSONArray("status_array");
                                                // Only the first entry of status_array is read, so a
                                                // resource's later statuses do not affect the
                                                // grouping.
                                                triple.tertiary = statuses.optJSONObject(0).optString("type");
                                            }
                                        }
                                    }

                                }
                                // Services that no resource lists keep a null tertiary and are
                                // dropped, so they get no row on the card.
                                if (triple.tertiary != null) mDatasetTemp.add(triple);

                            }
                        }
                    }
                }
                // Merges triples by group code; e.g. services A-1 and A-2 in group G1 plus B-1 in
                // G2 give two entries, "A-1,A-2" for G1 and "B-1" for G2, and each keeps the
                // status of its first member.
                if (mDatasetTemp.size() > 0) {
                    for (int i = 0; i < mDatasetTemp.size(); i++) {
                        boolean added = false;
                        for (int j = 0; j < lines.size(); j++) {
                            StringTriple triple = lines.get(j);
                            if (triple.secondary.equals(mDatasetTemp.get(i).secondary)) {
                                triple.primary = triple.primary + "," + mDatasetTemp.get(i).primary;
                                added = true;
                            }
                        }
                        if (!added) {
                            lines.add(mDatasetTemp.get(i));
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                lines = new ArrayList<>();
            }

            // The range checks keep stationCards.get from throwing when cards were not built or
            // the index is stale.
            int selectedStation = selectedIndex;
            if (selectedStation != -1 && !stationCards.isEmpty() && stationCards.size() > selectedStation) {
                LineStatusView currentSelectedCard = stationCards.get(selectedStation);
                // favouriteLabel gets a listener for the first adapter, favouriteToggle one for
                // the second, and caption is shown when there is nothing to list.
                View favs = currentSelectedCard.favouriteLabel;
                View sequenceStart = currentSelectedCard.favouriteToggle;
                View sequenceEnd = currentSelectedCard.caption;
                if (!lines.isEmpty()) {
                    sequenceEnd.setVisibility(View.GONE);

                    // Each group creates fresh adapters and clears pendingItems, so when several
                    // groups exist the card ends up showing the last group in the list.
                    for (int i = 0; i < lines.size(); i++) {
                        StringTriple triple = lines.get(i);
                        if (triple != null) {

                            String[] codes = triple.primary.split(",");
                            ArrayList<String> arrayAll = new ArrayList<>();
                            Collections.addAll(arrayAll, codes);
                            StringBuilder sortable = new StringBuilder();
                            for (int index = 0; index < arrayAll.size(); index++) {
                                // The last dash-separated part of each code is kept and "H"
                                // becomes "S"; e.g. "X-Y-H,X-Y-N" gives "S,N".
                                String[] els = arrayAll.get(index).split("-");
                                if (els[els.length - 1].equals("H")) sortable.append("S");
                                else sortable.append(els[els.length - 1]);
                                if (index != arrayAll.size() - 1) sortable.append(",");
                            }
                            List<String> res = Arrays.asList(sortable.toString().split(","));
                            Collections.sort(new ArrayList<>(res));

                            RecyclerView.LayoutManager manager = new LinearLayoutManager(currentSelectedCard.getContext());
                            currentSelectedCard.lineIconList.setLayoutManager(manager);
                            ArrivalAdapter arrivalAdapter = new ArrivalAdapter(currentSelectedCard.getContext());
                            currentSelectedCard.lineIconList.setAdapter(arrivalAdapter);

                            RecyclerView.LayoutManager managers = new LinearLayoutManager(currentSelectedCard.getContext());
                            currentSelectedCard.stationList.setLayoutManager(managers);
                            ArrivalAdapter stationAdapter = new ArrivalAdapter(currentSelectedCard.getContext());
                            currentSelectedCard.stationList.setAdapter(stationAdapter);

                            //filter arrivals for this line
                            currentSelectedCard.pendingItems.clear();
                            // Reads back the list stored under the same key above; after a parse
                            // error it is an empty list, which leads to the else branch below.
                            ArrayList<Arrival> arrivalsTemp = (ArrayList<Arrival>) CacheHolder.cache.get(key);
                            if (arrivalsTemp.size() > 0) {
                                sequenceEnd.setVisibility(View.GONE);
                                boolean geared = false;
                                for (int j = 0; j < arrivalsTemp.size(); j++) {
                                    // Matching is a substring test on the comma-joined codes; e.g.
                                    // line "A-1" matches primary "A-1,A-2".
                                    if (triple.primary.contains(arrivalsTemp.get(j).getLine())) {
                                        currentSelectedCard.pendingItems.add(arrivalsTemp.get(j));
                                        geared = true;
                                    }
                                }

                                // The group has no arrivals in this reply, so only the caption is
                                // shown and both expand controls are hidden.
                                if (!geared) {
                                    sequenceEnd.setVisibility(View.VISIBLE);
                                    favs.setVisibility(View.GONE);
                                    sequenceStart.setVisibility(View.GONE);
                                } else {
                                    // Platforms are collected in first-seen order, and that order
                                    // decides which platform keys firstMap and which keys
                                    // secondMap.
                                    ArrayList<String> distinctPlatforms = new ArrayList<>();
                                    for (int j = 0; j < currentSelectedCard.pendingItems.size(); j++) {
                                        String platformTemp = currentSelectedCard.pendingItems.get(j).getPlatform();
                                        if (!distinctPlatforms.contains(platformTemp)) {
                                            distinctPlatforms.add(platformTemp);
                                        }
                                    }

                                    HashMap<String, ArrayList<Arrival>> firstMap = new HashMap<>();
                                    HashMap<String, ArrayList<Arrival>> secondMap = new HashMap<>();

                                    // Trace for one platform P: nothing falls in arrivalsOther, so
                                    // firstMap is {P: all arrivals}; for P then Q, the first pass
                                    // writes {P: Q's} and {Q: P's}, and the second pass overwrites
                                    // them to {P: P's} and {Q: Q's}.
                                    for (int j = 0; j < distinctPlatforms.size(); j++) {
                                        ArrayList<Arrival> arrivalsOther = new ArrayList<>();
                                        ArrayList<Arrival> arrivalsPlatform = new ArrayList<>();
                                        for (int z = 0; z < currentSelectedCard.pendingItems.size(); z++) {
                                            if (currentSelectedCard.pendingItems.get(z).getPlatform().equals(distinctPlatforms.get(j))) {
                                                arrivalsPlatform.add(currentSelectedCard.pendingItems.get(z));
                                            } else {
                                                arrivalsOther.add(currentSelectedCard.pendingItems.get(z));
                                            }
                                        }

                                        if (distinctPlatforms.size() == 1) {
                                            if (arrivalsOther.size() > 0) {
                                                firstMap.put(distinctPlatforms.get(0), arrivalsOther);
                                            }
                                            if (arrivalsPlatform.size() > 0) {
                                                firstMap.put(distinctPlatforms.get(0), arrivalsPlatform);
                                            }
                                        } else if (distinctPlatforms.size() > 1) {
                                            if (arrivalsOther.size() > 0) {
                                                firstMap.put(distinctPlatforms.get(0), arrivalsOther);
                                            }
                                            if (arrivalsPlatform.size() > 0) {
                                                secondMap.put(distinctPlatforms.get(1), arrivalsPlatform);
                                            }
                                        }
                                    }
                                    // TreeMap orders the groups by platform string before handing
                                    // them to the adapter.
                                    TreeMap<String, ArrayList<Arrival>> treeMap = new TreeMap<>(firstMap);
                                    arrivalAdapter.setGroupedArrivals(treeMap);
                                    arrivalAdapter.notifyDataSetChanged();

                                    // With a single key, as built here, totalCount is that
                                    // platform's arrival count; more than 3 shows the
                                    // favouriteLabel control.
                                    int totalCount = 0;
                                    for (final String key1 : treeMap.keySet()) {
                                        totalCount = treeMap.get(key1).size();
                                    }

                                    if (totalCount > 3) {
                                        favs.setVisibility(View.VISIBLE);
                                    } else {
                                        favs.setVisibility(View.GONE);
                                    }

                                    // The second list is filled only when arrivals are split
                                    // across more than one platform; otherwise its control stays
                                    // hidden.
                                    if (distinctPlatforms.size() > 1) {
                                        TreeMap<String, ArrayList<Arrival>> treeMaps = new TreeMap<>(secondMap);
                                        totalCount = 0;
                                        for (final String key1 : treeMaps.keySet()) {
                                            totalCount = treeMaps.get(key1).size();
                                        }

                                        stationAdapter.setGroupedArrivals(treeMaps);
                                        stationAdapter.notifyDataSetChanged();

                                        if (totalCount > 3) {
                                            sequenceStart.setVisibility(View.VISIBLE);
                                        } else {
                                            sequenceStart.setVisibility(View.GONE);
                                        }
                                    } else {
                                        sequenceStart.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                sequenceEnd.setVisibility(View.VISIBLE);
                                favs.setVisibility(View.GONE);
                                sequenceStart.setVisibility(View.GONE);
                            }
                            // Both controls get new listeners tied to this group's adapters, with
                            // 0 for the first list and 1 for the second.
                            favs.setOnClickListener(new ToggleTextClickListener(currentSelectedCard, arrivalAdapter, 0));
                            sequenceStart.setOnClickListener(new ToggleTextClickListener(currentSelectedCard, stationAdapter, 1));
                        }
                    }
                } else {
                    // No service groups could be built from the reply, so the card shows only its
                    // caption.
                    sequenceEnd.setVisibility(View.VISIBLE);
                    favs.setVisibility(View.GONE);
                    sequenceStart.setVisibility(View.GONE);
                }
                // Puts the card back in its loaded state, with retry enabled, progress hidden and
                // details visible.
                Button retry = currentSelectedCard.retryButton;
                retry.setEnabled(true);
                currentSelectedCard.progress.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
                currentSelectedCard.detailsPanel.setVisibility(View.VISIBLE);
                // A new StatusViewModel is created on each reply and stamped with the current time
                // in milliseconds as the last update.
                currentSelectedCard.viewModel = new StatusViewModel();
                currentSelectedCard.viewModel.getLastUpdated().setValue(System.currentTimeMillis());
                retry.setVisibility(View.VISIBLE);
                retry.setText(currentSelectedCard.getContext().getString(R.string.retry_request));

                // purge drops cancelled tasks from the card's Timer queue; the new task first runs
                // after 10000 ms and then every 10000 ms.
                currentSelectedCard.refreshTimer.purge();
                currentSelectedCard.refreshTimer.scheduleAtFixedRate(new RetryTimerTask(currentSelectedCard, 0), 10000, 10000);
            }
            // Update first/last for the current station
            if (selectedIndex != -1) {
                boolean isFree = FeatureFlags.enabled;
                // Without premium access the card's first/last section is set from the data it
                // already holds.
                if (!AppUtils.hasPremiumAccess() && selectedIndex != -1 && stationCards.size() > selectedIndex && !stations.items.isEmpty()) {
                    stationCards.get(selectedIndex).setupFirstLast(stations.items.get(selectedIndex));
                }

                if (!stations.items.isEmpty()) {
                    LineStatus currentStation = stations.items.get(selectedIndex);
                    // When the station already has first/last entries the card is only refreshed;
                    // otherwise they are parsed from this reply first.
                    if (!currentStation.firstLast().isEmpty()) {
                        updateFirstLast(selectedIndex);
                    } else {
                        try {
                            JSONObject fboardResult = new JSONObject(output).optJSONObject("msptl_response").optJSONObject("server_response").optJSONObject("fboard_result");
                            // The station's service codes are replaced by the codes in this
                            // reply's services array.
                            if (fboardResult.has("services")) {
                                currentStation.serviceCodes().clear();
                                JSONArray arr = fboardResult.getJSONArray("services");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    currentStation.serviceCodes().add(obj.getString("code"));
                                }
                            }
                            if (fboardResult.has("summarized_first_last")) {
                                Object obj = fboardResult.get("summarized_first_last");
                                // Only the array form of summarized_first_last is parsed; any
                                // other form leaves the station's first/last list unchanged.
                                if (obj instanceof JSONArray) {
                                    JSONArray arr = (JSONArray) obj;
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject el = arr.getJSONObject(i);
                                        // requireContext throws when detached, which ends parsing
                                        // through the catch below.
                                        requireContext();
                                        currentStation.firstLast().addAll(LineStatus.parseFirstLast(el));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse failure, so the card shows whatever first/last
                        // data was collected.
                        updateFirstLast(selectedIndex);
                    }
                }
            }
        }
    }

    @Override
    public final void onError(ApiRequest request, Exception error) {
        // Messages are set only while attached; with a network connection the failure is reported
        // as a server error, without one as a loading error.
        if(getActivity() != null){
            if (AppUtils.isNetworkConnected(requireContext())) {
                messageView.setText(getString(R.string.loading_server_error));
            } else {
                messageView.setText(getString(R.string.loading_error));
            }
            refreshLayout.setRefreshing(false);
            messageView.setVisibility(View.VISIBLE);
        }
        // Dereferences error, so callers must pass a non-null exception; loadStationStatus passes
        // the one it caught.
        error.printStackTrace();
    }

    /**
     * Gets the QueryViewModel scoped to the host activity, so the station-status JSON is shared
     * with later instances of this fragment.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Initialize ViewModel before super.onCreate
        viewModel = (QueryViewModel) new ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) getActivity()).get(QueryViewModel.class);
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, checks the required views in turn, builds the binding and starts
     * loading from cached JSON or the network.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_arrival_board_list, container, false);
        // i tracks the view id being checked, so the exception at the end names the first missing
        // view; e.g. a missing swipeRefresh gives that id's resource name.
        int i = R.id.mainCard;
        LinearLayout mainCard = (LinearLayout) Analytics.findChildViewById(R.id.mainCard, view);
        if (mainCard != null) {
            i = R.id.message_text;
            TextView messageText = (TextView) Analytics.findChildViewById(R.id.message_text, view);
            if (messageText != null) {
                i = R.id.swipeRefresh;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) Analytics.findChildViewById(R.id.swipeRefresh, view);
                if (swipeRefresh != null) {
                    i = R.id.toolBar;
                    MaterialToolbar toolBar = (MaterialToolbar) Analytics.findChildViewById(R.id.toolBar, view);
                    if (toolBar != null) {
                        RelativeLayout rootView = (RelativeLayout) view;
                        binding = new AppConfig(rootView, mainCard, messageText, swipeRefresh, 15);
                        refreshLayout = view.findViewById(R.id.swipeRefresh);
                        refreshLayout.setOnRefreshListener(new DispatchListener(this, 2));
                        // Registers this instance in a static field of StateStore.
                        StateStore.currentFragment = this;
                        messageView = view.findViewById(R.id.message_text);
                        messageView.setText(R.string.loading);
                        Bundle args = getArguments();
                        if (args != null) {
                            stationId = args.getInt("station-id");
                            // A non-empty value here means the station-status JSON was already
                            // fetched, so loadStations runs without a new request.
                            resourcesJson = (String) viewModel.query.getValue();
                            args.getInt("active-map");
                            dataManager = LineRepository.getInstance();

                            if (AppUtils.isNetworkConnected(requireContext())) {
                                if (resourcesJson != null && !resourcesJson.equals("")) {
                                    loadStations();
                                } else {
                                    loadStationStatus();
                                }
                            } else {
                                if (getActivity() != null) {
                                    messageView.setText(getString(R.string.network_error));
                                    refreshLayout.setRefreshing(false);
                                    messageView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        toolBar.setNavigationOnClickListener(new ClickHandler(this, 2));
                        // The toolbar title is the station's display name and the subtitle a fixed
                        // label.
                        toolBar.setTitle(LineRepository.getInstance().getStationDisplayName(getActivity(), stationId));
                        toolBar.setSubtitle(getString(R.string.arrival_boards));

                        // The purchase listener is registered only when the subscription manager
                        // reports STATE_READY.
                        if (SubscriptionManager.getInstance().state == BillingHandler.InitialisationState.STATE_READY) {
                            billingListener = new BillingPurchaseListener(this, 1);
                            SubscriptionManager.getInstance().addListener(billingListener);
                        }

                        return view;
                    }
                }
            }
        }
        // Reached only when one of the four required views is null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        // Cancelling both requests keeps late replies from working on views that no longer exist.
        super.onDestroyView();
        if (arrivalsRequest != null) {
            arrivalsRequest.cancel();
        }
        if (refreshRequest != null) {
            refreshRequest.cancel();
        }
        // Clearing the static list makes the next instance rebuild stations from JSON.
        if (stations != null) {
            stations = null;
        }

        SubscriptionManager.getInstance().removeListener(billingListener);

        // Nulled last, after the requests are cancelled, since callbacks dereference the binding.
        binding = null;
    }

    @Override
    public final void onPause() {
        // Requests are cancelled on pause; onResume does not restart them.
        super.onPause();
        if (arrivalsRequest != null) {
            arrivalsRequest.cancel();
        }
        if (refreshRequest != null) {
            refreshRequest.cancel();
        }
    }

    @Override
    public final void onResume() {
        // Logs the screen view with the station's display name; dataManager is set only when
        // arguments were present.
        super.onResume();
        params = new HashMap<>();
        params.put("station_name", dataManager.getStationDisplayName(getContext(), stationId));
        Analytics.logEvent("Arrival Boards Screen", params);
        Analytics.trackScreen(this, "Station - Countdown Clocks");
    }

    @Override
    public final boolean isNavigable() {
        navigateToMap();
        return true;
    }

    @Override
    public final void navigateToMap() {
        if (stations != null) {
            stations = null;
        }
        ((HomeActivity) getActivity()).showFragment("StationInfoHoldFragment", null, null);
    }

    /**
     * Parses resource_array from resourcesJson into LineStatus items with sorted lines and
     * statuses, keeps those that have service codes, sorts them and builds the cards.
     */
    public final void loadStations() {
        try {
            JSONObject JSONObj = new JSONObject(resourcesJson);
            JSONArray jsonArr = JSONObj.getJSONObject("msptl_response").getJSONObject("server_response").getJSONArray("resource_array");

            // An empty resource array changes nothing, so stations keeps its previous value and no
            // cards are built.
            if (jsonArr.length() != 0) {
                stations = new StateStore();
                for (int i = 0; i < jsonArr.length(); i++) {
                    LineStatus ls = new LineStatus();
                    // getString throws for a resource without an id, which sends the whole parse
                    // to the catch block.
                    jsonArr.getJSONObject(i).getString("id");
                    ls.name = jsonArr.getJSONObject(i).getString("name");
                    JSONArray codeArray = jsonArr.getJSONObject(i).getJSONArray("service_code_array");

                    // HashSet removes duplicate codes
                    HashSet<String> filteredCodes = new HashSet<>();
                    JSONObject servicesJSONObj = new JSONObject(resourcesJson);
                    JSONArray serviceArray = servicesJSONObj.getJSONObject("msptl_response").getJSONObject("server_response").getJSONArray("services");

                    // Keep only codes that appear in the services array
                    for (int k = 0; k < codeArray.length(); k++) {
                        for (int l = 0; l < serviceArray.length(); l++) {
                            // Only codes that also appear in the top-level services array are
                            // kept; e.g. codes [A, B] with services [B, C] keep just B.
                            if (codeArray.get(k).equals(serviceArray.getJSONObject(l).optString("code"))) {
                                filteredCodes.add(codeArray.getString(k));
                            }
                        }
                    }

                    // Look up the lines and sort them
                    List<Line> tempLines = new ArrayList<>();
                    // HashSet iteration order is unspecified, so the lines are sorted by sortKey
                    // afterwards.
                    for (String code : filteredCodes) {
                        // Codes the repository does not know are skipped without error.
                        Line tempListLine = LineRepository.getInstance().getLineByName(code);
                        if (tempListLine != null) {
                            tempLines.add(tempListLine);
                        }
                    }
                    tempLines.sort(Comparator.comparingInt(x -> x.sortKey));

                    // Update station lines
                    for (Line tempListLine : tempLines) {
                        String name = tempListLine.name;
                        // lineNames and lines are created lazily, so a station with no matching
                        // line keeps them null.
                        if (ls.lineNames == null) ls.lineNames = new ArrayList<>();
                        ls.lineNames.add(name);
                        if (ls.lines == null) {
                            ls.lines = new ArrayList<>();
                        }
                        ls.lines.add(tempListLine);
                    }

                    // Status entries of the station
                    JSONArray statusArray = jsonArr.getJSONObject(i).getJSONArray("status_array");
                    for (int j = 0; j < statusArray.length(); j++) {
                        StatusEntry se = new StatusEntry();
                        se.status = statusArray.getJSONObject(j).getString("type");
                        if (statusArray.getJSONObject(j).has("posted")) {
                            se.summary = statusArray.getJSONObject(j).getString("posted");
                        }
                        if (statusArray.getJSONObject(j).has("description")) {
                            se.details = statusArray.getJSONObject(j).getString("description");
                        }
                        if (ls.statuses == null) {
                            ls.statuses = new ArrayList<>();
                        }
                        ls.statuses.add(se);
                    }
                    // Stations with no service codes are left out, and a kept station takes the
                    // colour of its first service code's line.
                    if (!ls.serviceCodes().isEmpty()) {
                        String lineName = ls.serviceCodes().get(0);
                        Line line = LineRepository.getLineIndex().getLineByName(lineName);
                        ls.colour = line.colour;
                        if (stations.items == null) {
                            stations.items = new ArrayList<>();
                        }
                        stations.items.add(ls);
                    }
                }
                // Sorted before buildStationCards renumbers ids, so the displayed order is the
                // comparator's order.
                stations.items.sort(new IntKeyComparator(1));
                buildStationCards();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (stations != null) {
                if (stations.items != null && !stations.items.isEmpty()) {
                    stations.items.sort(new IntKeyComparator(2));
                }
                buildStationCards();
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.no_incidents);
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
                ((LinearLayout) binding.listContainer).removeAllViews();
            }
        }
    }

    /**
     * Sends the arrival-board request for the selected card; it needs stations filled and
     * selectedIndex in range, and its reply reaches the refreshRequest branch of onResponse.
     */
    public final void requestArrivalBoard(){
        refreshRequest = new ApiRequest(this);
        boolean isFree = FeatureFlags.enabled;
        // servicegroup is "MXD-G-" plus the selected station's name; firstlast is "true" only for
        // premium users whose station has no first/last data yet, so that data is fetched once.
        String req = "clusterid=" + LineRepository.getInstance().getStationCode(stationId) + "&servicegroup=" + ("MXD-G-" + stations.items.get(selectedIndex).name) + "&firstlast=" + (AppUtils.hasPremiumAccess() && stations.items.get(selectedIndex).firstLast().size() == 0 ? "true" : "false");
        String url = AppUtils.buildUrl(getContext(), "arrivals", req);
        AppUtils.logDebug("ArrivalBoardSelectionFragment", "arrival req = " + url);
        refreshRequest.execute(url);
        // The request has already been sent, so the offline message only changes what is shown and
        // does not stop the call.
        messageView.setText(getString(R.string.loading));
        if (!AppUtils.isNetworkConnected(getContext())) {
            messageView.setText(getString(R.string.offline_message));
        }
    }
}
