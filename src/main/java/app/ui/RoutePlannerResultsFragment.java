/*
 * Shows journey planner results for one origin and destination, mixing offline routes built on the
 * device with live single-mode and multimodal routes from the server, plus bus and walk
 * alternatives built from the returned tickets. onCreateView reads the arguments and the
 * activity-scoped SearchViewModel, restores saved lists when asked to repopulate, builds offline
 * routes and may start a live request through refreshOnlineResults. Responses arrive through
 * onRouteResultsReceived into handleResponse, which fills the four result lists, passes them to
 * RouteResultsAdapter and updates the loading, plan-button and empty states. When single mode is
 * on, the multimodal request is sent after the single response instead of alongside it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.melvovio.advertising.BlendedInterstitialManager.InteractionType;
import com.skydoves.balloon.Balloon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TaggedAdapter;
import app.analytics.Analytics;
import app.bridge.TaggedHolder;
import app.config.AppConfig;
import app.config.PercentageRolloutManager;
import app.journey.JourneyResultParser;
import app.route2.HeaderAdapter;
import app.route2.MultimodalRequest;
import app.route2.OfflineRouteFinder;
import app.route2.RouteAlternative;
import app.route2.RouteLeg;
import app.route2.RoutePlanRequest;
import app.route2.RoutePlannerState;
import app.route2.RouteResultsAdapter;
import app.tasks.SwitchRunnable;
import app.ticket.BusTicketEntry;
import app.ticket.FareTicketEntry;
import app.ticket.TicketEntry;
import app.ticket.WalkTicketEntry;
import comparators.IntKeyComparator;
import app.viewmodel.SearchViewModel;
import datasource.LineRepository;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerAlternative$Type;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg$JourneyPlannerResultLegMode;
import uk.co.teldera.isubway.ui.FavouriteRoutesFragment;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.Tooltips.Tooltip;

/**
 * Serves as the swipe-to-refresh listener, so a pull gesture re-runs the live request. The four
 * result lists are replaced or cleared in place by several methods and handed to the adapter by
 * reference.
 */
public class RoutePlannerResultsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public RouteResultsAdapter resultsAdapter;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout loadingLayout;
    public RecyclerView resultsList;
    public ImageButton planButton;
    public View headerView;
    public TextView emptyText;
    public ImageButton saveRouteButton;
    /**
     * Set when the view is created and reset in logRouteSummaryAnalytics; handleResponse subtracts
     * it from the current time to get the live load time in milliseconds.
     */
    public Long startTime;
    public int scrollLength;
    /**
     * Current time in epoch milliseconds as text, set by each refreshOnlineResults call and sent
     * as result_time in every logJourneyPlanResult call.
     */
    public String resultTime;
    public ArrayList offlineResults;
    public ArrayList onlineResults;
    /**
     * Static, so every instance of this fragment shares the pair from the most recent
     * onCreateView, and the loaders' parse calls and offline route building read them from here.
     */
    public static SearchableLocation startLocation;
    public static SearchableLocation endLocation;
    public RoutePlannerState searchRequest;
    public ArrayList alternativeResults;
    public ArrayList multiModalResults;
    public SearchViewModel journeyPlanViewModel;
    /**
     * Starts false; handleResponse pushes offlineResults to the adapter only while it is true,
     * then clears it.
     */
    public boolean offlineRefreshPending = false;
    /**
     * Defaults to 1 and is replaced by the "source" argument when present; navigateToMap treats 2
     * as having come from favourites.
     */
    public int sourceType = 1;
    /**
     * Cleared when a live refresh starts and set again after a response is handled or the request
     * throws; updateEmptyState hides the loading view once it is true.
     */
    public boolean resultsReady = false;
    public SubwayDataManager dataManager;
    /**
     * Both loaders report back through a SessionResultHandler tagged with a different constant, so
     * one response path can tell single-mode replies from multimodal ones.
     */
    public final RoutePlanRequest singleModeLoader = new RoutePlanRequest(new SessionResultHandler(this, INTERNAL_SINGLE));
    public final MultimodalRequest multiModeLoader = new MultimodalRequest(new SessionResultHandler(this, INTERNAL_MULTI));
    public final RouteResultClickListener listener = new RouteResultClickListener(this, 1);
    private static final int INTERNAL_SINGLE = 0;
    private static final  int INTERNAL_MULTI  = 1;

    /**
     * Sends one JourneyPlan_Result analytics event carrying the result counts; the multimodal
     * count goes under the key labs_count.
     */
    public static void logJourneyPlanResult(String resultTime, String isOnline, int offlineRoutes, int liveRoutes, int alternateRoutes, int multiModalCount)
    {
        Bundle Bundle = new Bundle();
        Bundle.putString("result_time", resultTime);
        Bundle.putString("is_online", isOnline);
        Bundle.putInt("offline_count", offlineRoutes);
        Bundle.putInt("online_count", liveRoutes);
        Bundle.putInt("alternative_count", alternateRoutes);
        Bundle.putInt("labs_count", multiModalCount);
        Analytics.logEventWithBundle(Bundle, "JourneyPlan_Result");
    }

    /**
     * Creates a new page/fragment Instance using the given parameters
     *
     * @param originLocation      the Origin station
     * @param destinationLocation the Destination station
     * @param pageNumber          value stored under "timezone" and used when building offline routes
     * @param reloadRoutes        whether saved results are restored from the view model
     * @param typeOfSource        where the screen was opened from
     * @return a RoutePlannerResultsFragment object.
     */
    public static RoutePlannerResultsFragment newInstance(SearchableLocation originLocation, SearchableLocation destinationLocation, int pageNumber, boolean reloadRoutes, int typeOfSource) {
        // The source type is written under both "source" and "routePlan"; onCreateView reads
        // "source", and "timezone" is later passed straight into offline route building.
        RoutePlannerResultsFragment myFragment = new RoutePlannerResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable("start", originLocation);
        args.putParcelable("end", destinationLocation);
        args.putInt("timezone", pageNumber);
        args.putBoolean("repopulate", reloadRoutes);
        args.putInt("source", typeOfSource);
        args.putInt("routePlan", typeOfSource);
        myFragment.setArguments(args);
        return myFragment;
    }


    @Override
    public void onRefresh() {
        // A swipe runs the same live request as the first load; with both modes off it just stops
        // the spinner.
        refreshOnlineResults();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so the list redraws for the new configuration without recreating the
        // view.
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // journeyPlanViewModel is set only here and only when an activity is attached, yet
        // onCreateView and later methods use it without a null check, so the fragment must be
        // created with an activity attached.
        if (getActivity() != null) {
            // The store owner is the activity, so the view model and its saved results outlive
            // this fragment and are shared with other screens in the same activity.
            TaggedHolder ViewModelProvider = new TaggedHolder((ViewModelStoreOwner) getActivity());
            journeyPlanViewModel = ViewModelProvider.createViewModelKey(SearchViewModel.class);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int count = journeyPlanViewModel.originCount.getValue();
        dataManager = LineRepository.getDataManager();

        Analytics.logEvent("RouteSummaryTimeOnPage");
        startTime = System.currentTimeMillis();
        scrollLength = 0;
        if (getActivity() != null) {
            // Resets the per-visit counter of opened journey details, which
            // logRouteSummaryAnalytics later reports and resets again.
            SharedPreferences PrefA = getActivity().getSharedPreferences("RouteSummaryAnalytics", Context.MODE_PRIVATE);
            SharedPreferences.Editor PrefAEditor = PrefA.edit();
            PrefAEditor.putInt("RouteSummaryNumberOfJourneyDetailsViewed", 0).apply();
        }
        // Fresh empty lists make sure updateEmptyState and the adapter never see null, even if no
        // response or repopulate ever fills them.
        offlineResults = new ArrayList<>();
        onlineResults = new ArrayList<>();
        alternativeResults = new ArrayList<>();
        multiModalResults = new ArrayList<>();
        View root = inflater.inflate(R.layout.fragment_routeplanner_select, container, false);
        headerView = root.findViewById(R.id.headerTopView);
        MaterialToolbar toolbar = root.findViewById(R.id.materialToolbar);
        toolbar.setNavigationOnClickListener(new RouteResultClickListener(this, 0));

        Bundle args = getArguments();
        if (args != null) {
            // Overwrites the static locations, which the subtitle lines below dereference at once,
            // so the arguments must carry both parcelables.
            startLocation = args.getParcelable("start");
            endLocation = args.getParcelable("end");
        }
        resultsList = root.findViewById(R.id.recyclerView);
        emptyText = root.findViewById(R.id.emptyText);
        emptyText.setVisibility(View.GONE);
        loadingLayout = root.findViewById(R.id.loadingLayout);
        TextView titleText = root.findViewById(R.id.sheet_title);
        TextView subtitleText = root.findViewById(R.id.sheet_subtitle);
        subtitleText.append(AppUtils.boldText(startLocation.getName()));
        subtitleText.append(" " + getString(R.string.to) + " ");
        subtitleText.append(AppUtils.boldText(endLocation.getName()));
        planButton = root.findViewById(R.id.sheet_button);
        planButton.setEnabled(false);
        titleText.setText(getString(R.string.route_options));
        saveRouteButton = root.findViewById(R.id.saveRouteButton);

        SearchableLocation start = startLocation;
        SearchableLocation end = endLocation;
        searchRequest = new RoutePlannerState();
        searchRequest.origin = start;
        searchRequest.destination = end;

        // The request object carries only origin and destination here; it is used to mark whether
        // this pair is already a favourite.
        FavouriteManager.getInstance().updateFavouriteButton(searchRequest, getContext(), saveRouteButton);

        saveRouteButton.setOnClickListener(new SwitchClickListener(this, 2, start, end));

        // A route that uses the current location cannot be saved, so the save button is hidden
        // when either end is the current location.
        if (startLocation.getType() == SearchableLocation.Type.CURRENT_LOCATION || endLocation.getType() == SearchableLocation.Type.CURRENT_LOCATION) {
            saveRouteButton.setVisibility(View.GONE);
        } else {
            saveRouteButton.setVisibility(View.VISIBLE);
        }



        refreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.red);
        refreshLayout.setRefreshing(false);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        resultsList.setLayoutManager(mLayoutManager);
        // The results adapter is wrapped in a HeaderAdapter, so row positions in the RecyclerView
        // include the header rows ahead of the route rows.
        resultsAdapter = new RouteResultsAdapter(getActivity(), this);

        HeaderAdapter headerRouteResultsAdapter = new HeaderAdapter(getActivity(), resultsAdapter, this, journeyPlanViewModel);
        resultsList.setAdapter(headerRouteResultsAdapter);

        planButton.setOnClickListener(new SwitchClickListener(this, 3, subtitleText, args));
        if (AppConfig.singleModeEnabled) {
            // Each mode flag is static and is only ever turned off here, once the device falls
            // outside that feature's percentage rollout; once cleared it stays false for later
            // instances.
            if (!PercentageRolloutManager.getInstance().isInRollout(getContext(), "route_planner_single_mode")) {
                AppConfig.singleModeEnabled = false;
            }
        }
        if (AppConfig.multiModeEnabled) {
            if (!PercentageRolloutManager.getInstance().isInRollout(getContext(), "route_planner_multi_mode")) {
                AppConfig.multiModeEnabled = false;
            }
        }
        if (args != null) {

            if (args.getInt("source", -1) != -1) {
                sourceType = args.getInt("source");
            }
            // Sources 1 and 3 open with the plan button usable and no loading view. A live fetch
            // starts only when nothing usable is saved: single mode (not offline-only) fetches if
            // originResults is null, otherwise multi mode fetches if history is null.
            if ((args.getInt("source", -1) == 1 || args.getInt("source", -1) == 3)) {
                planButton.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                if (AppConfig.singleModeEnabled && journeyPlanViewModel.offlineOnly.getValue().equals(false)) {
                    if (journeyPlanViewModel.originResults == null) { loadingLayout.setVisibility(View.VISIBLE); refreshOnlineResults();
                    }
                } else if (AppConfig.multiModeEnabled && journeyPlanViewModel.history == null) {
                    refreshOnlineResults();
                }
            }
            Context context = getContext();
            // Scroll offset is the offline row count times the row height saved under
            // RouteSummaryChildHeight plus the header height; with no saved height only the header
            // height is used, e.g. 0 rows and a 120px header scrolls 120px.
            int itemHeight = (context != null) ? context.getSharedPreferences("RouteSummaryChildHeight", Context.MODE_PRIVATE).getInt("ChildHeight", 0) : 0;
            int scrollPosition = (offlineResults.size() * itemHeight) + (int) getResources().getDimension(R.dimen.route_results_header);
            resultsList.smoothScrollBy(0, scrollPosition);
        } else if ((AppConfig.singleModeEnabled && journeyPlanViewModel.offlineOnly.getValue().equals(false)) || ((AppConfig.multiModeEnabled && journeyPlanViewModel.offlineOnly.getValue().equals(false)))) {
            loadingLayout.setVisibility(View.VISIBLE);
            refreshOnlineResults();
        } else {
            planButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        }

        // With neither live mode available there is nothing to refresh, so swipe is disabled and
        // the loading view cleared; otherwise the adapter is told which live sections to show.
        if (!AppConfig.singleModeEnabled && !AppConfig.multiModeEnabled) {
            refreshLayout.setEnabled(false);
            loadingLayout.setVisibility(View.GONE);
            planButton.setEnabled(true);

        } else if (!AppConfig.singleModeEnabled && !AppConfig.multiModeEnabled) {
            refreshLayout.setEnabled(false);
        } else {
            if (AppConfig.singleModeEnabled) {
                resultsAdapter.hasLive = true;
            }
            if (AppConfig.multiModeEnabled) {
                resultsAdapter.hasMultiModal = true;
            }
            resultsAdapter.hasDisruptions = true;
        }


        if (args != null) {
            // Restoring reuses the view model's own list objects, so later in-place changes to
            // these fields also change the saved lists.
            if (args.getBoolean("repopulate")) {
                if (journeyPlanViewModel.originResults != null) {
                    onlineResults = journeyPlanViewModel.originResults;
                    resultsAdapter.setLiveResults(onlineResults);
                }
                if (journeyPlanViewModel.destinationResults != null) {
                    alternativeResults = journeyPlanViewModel.destinationResults;
                    resultsAdapter.setDisruptions(alternativeResults);
                }
                if (journeyPlanViewModel.history != null) {
                    multiModalResults = journeyPlanViewModel.history;
                    resultsAdapter.setMultiModalResults(multiModalResults);
                }
            }

            String settingChanged = (String) journeyPlanViewModel.queryText.getValue();
            // Offline routes are rebuilt on every view creation, using the view model's
            // originCount and queryText and the "timezone" argument.
            offlineResults = OfflineRouteFinder.buildOfflineRoutes(getContext(), dataManager, journeyPlanViewModel.originCount.getValue(), startLocation, endLocation, args.getInt("timezone"), settingChanged);
        }
        resultsAdapter.setOfflineResults(offlineResults);
        resultsAdapter.notifyDataSetChanged();
        // Runs after the offline list is set, so the empty text appears only when offline routes
        // are also empty.
        updateEmptyState();
        return root;
    }

    @Override
    public boolean isNavigable() {
        // Always handles the navigation itself and reports it as handled.
        navigateToMap();
        return true;
    }

    @Override
    public void navigateToMap() {

        // Logging happens before leaving so the time-on-page and details-viewed counters cover
        // this visit.
        AppUtils.maybeShowRatingPrompt(getActivity(), getContext(), "RoutePlannerSelectFragment");

        logRouteSummaryAnalytics();

        if (sourceType == 2) {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ((HomeActivity) getActivity()).detachCurrentFragment(fragmentTransaction);
                fragmentTransaction.add(R.id.mainContent, FavouriteRoutesFragment.newInstance(2), "FavouritesFragment");
                fragmentTransaction.commit();
            }
        }
        else {
            // Saved live results are cleared before going back so a later repopulate does not show
            // routes for an old search; origin and destination are passed on to the next screen.
            Object[] navigationArgs = new Object[2];
            SearchViewModel journeyPlanOptionsViewModel = journeyPlanViewModel;
            navigationArgs[0] = journeyPlanOptionsViewModel.origin;
            navigationArgs[1] = journeyPlanOptionsViewModel.destination;
            journeyPlanOptionsViewModel.originResults = null;
            journeyPlanOptionsViewModel.destinationResults = null;
            journeyPlanOptionsViewModel.history = null;
            ((HomeActivity) getActivity()).showFragment("d", null, navigationArgs);
        }

    }

    @Override
    public void onPause() {
        // Both pending requests are cancelled when the screen pauses, so no response arrives for a
        // screen that may be gone.
        singleModeLoader.request.cancel();
        multiModeLoader.request.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.configureActivityWindow(getActivity());
        String screenName = "Menu - JP - Results";

        Analytics.logScreen(this, screenName);
        Bundle bundle = new Bundle();
        bundle.putString("interaction", "RoutePlannerSelectFragment");
        Analytics.logEventWithBundle(bundle, "user_action");
        TaggedAdapter.triggerBlendedInterstitial((HomeActivity) getActivity(), InteractionType.MAJOR_INTERACTION, (HomeActivity) getActivity());
        // The favourite tooltip is shown only until it has been seen, posted 400ms later and kept
        // for 6000ms.
        if (!AppUtils.isTooltipSeen(getContext(), Tooltip.ROUTE_FAVOURITE)) {
            Balloon favTooltip = AppUtils.createTooltipBalloon(getContext(), getViewLifecycleOwner(), getString(R.string.tooltip_route_favorite), 6000L);
            new Handler(Looper.getMainLooper()).postDelayed(new SwitchRunnable(6, this, favTooltip), 400);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The data manager is fetched again only when the view model has an originCount value.
        Integer pageNumber = journeyPlanViewModel.originCount.getValue();
        if (pageNumber != null) {
            dataManager = LineRepository.getDataManager();
        }
    }

    /**
     * Decides when the plan button becomes usable after live results arrive: at once for zero
     * routes or a single walking-only route, otherwise a DispatchRunnable runs after 800ms.
     */
    public void updateActionButton() {
        if (onlineResults.size() == 0) {
            // No live routes, so the button can be enabled straight away
            planButton.setEnabled(true);
        } else if (onlineResults.size() == 1) {
            // A single walking-only route can also be selected straight away
            RoutePlannerState route = (RoutePlannerState) onlineResults.get(0);
            if (route.stops != null && route.stops.size() == 1 && ((RouteLeg) route.stops.get(0)).mode == RouteResultLeg$JourneyPlannerResultLegMode.Walking) {
                planButton.setEnabled(true);
                return;
            }
            // A single route that is not walking-only takes the same delayed path as several
            // routes.
            new Handler().postDelayed(new DispatchRunnable(this, 4), 800);
        } else {
            new Handler().postDelayed(new DispatchRunnable(this, 4), 800);
        }
    }

    /**
     * resultsReady is set even when parsing hit a JSON error, because handleResponse catches that
     * itself; only other exceptions skip it, and the spinner is left running in that case.
     */
    public void onRouteResultsReceived(String internal, String response) {
        try {
            Analytics.logEvent("route_results_response_received");
            handleResponse(response, internal);
            resultsReady = true;
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            AppUtils.logError("RoutePlannerSelectFragment", "Exception in response received. Screen probably closed before response received");
            AppUtils.logError("RoutePlannerSelectFragment", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Drops all live, alternative and multimodal rows and shows only offline routes; the result
     * event is logged only when there is no network.
     */
    public void showOfflineResults() {

        Analytics.logEvent("RouteSummaryOfflineOnly");
        if (getContext()!=null && !AppUtils.isNetworkConnected(getContext())) {
            logJourneyPlanResult(resultTime, "false", offlineResults.size(), 0, 0, 0);
        }
        try {
            refreshLayout.setRefreshing(false);
            loadingLayout.setVisibility(View.GONE);
            planButton.setEnabled(true);
            // The adapter items are rebuilt before the lists are reset, and the three live lists
            // are cleared in place, so any view-model lists shared through repopulate are emptied
            // too.
            resultsAdapter.rebuildItems();
            onlineResults.clear();
            alternativeResults.clear();
            multiModalResults.clear();
            resultsAdapter.setLiveResults(onlineResults);
            resultsAdapter.setDisruptions(alternativeResults);
            resultsAdapter.setMultiModalResults(multiModalResults);
            resultsAdapter.setOfflineResults(offlineResults);
            resultsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtils.logError("RoutePlannerSelectFragment", "Exception requesting realtime results. Screen probably closed");
            e.printStackTrace();
        }
    }

    /**
     * Parses one server reply for the request named by internal ("single" or "multi"), unless the
     * view model is offline-only, in which case only a pending offline refresh is applied.
     */
    public void handleResponse(String response, String internal) {
        String[] responseKeys = {"msptl_response", "server_response"};
        if (!(boolean) journeyPlanViewModel.offlineOnly.getValue()) {
            try {
                JSONObject responseObj = new JSONObject(response);
                // The routes sit two objects deep: the reply is unwrapped through msptl_response
                // and then server_response, and a missing key throws JSONException.
                for (String responseKey : responseKeys) {
                    responseObj = responseObj.getJSONObject(responseKey);
                }
                // parse request from response, pass it to response parsing and if success - add to results
                if (internal.equals("single")) {
                    // Live routes are added to onlineResults; tickets from the same reply then
                    // build the bus and walk alternatives and are used to mark preferred legs.
                    singleModeLoader.parseResponse(getContext(), responseObj, onlineResults, startLocation, endLocation);
                    ArrayList tickets = JourneyResultParser.parseJsonTicketList(responseObj);
                    buildAlternatives(tickets);
                    JourneyResultParser.markPreferredLegs(onlineResults, tickets);
                    resultsAdapter.setLiveResults(onlineResults);
                    resultsAdapter.setDisruptions(alternativeResults);
                    if (offlineRefreshPending) {
                        resultsAdapter.setOfflineResults(offlineResults);
                        offlineRefreshPending = false;
                        updateEmptyState();
                    }
                    // Load time is logged only when the adapter holds more than one item, e.g.
                    // 2450 means 2.45 seconds since startTime.
                    if (resultsAdapter.items.size() > 1) {
                        Map<String, String> params = new HashMap<>();
                        params.put("LiveLoadTime", String.valueOf(System.currentTimeMillis() - startTime));
                        Analytics.logEventWithParams("RouteSummaryLiveLoadTime", params);
                        if (onlineResults != null) {
                            updateActionButton();
                        }
                    }
                    // With multimodal enabled and its stored preference on, the multimodal request
                    // is chained here, and loading stays visible until its response arrives.
                    if (AppConfig.multiModeEnabled && getContext() != null
                            && getContext().getSharedPreferences("MultiModalPreferences", Context.MODE_PRIVATE).getBoolean("MultiModalEnabled", false)) {
                        multiModeLoader.planMultimodalRoute(getContext(), dataManager, startLocation, endLocation, false);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        planButton.setEnabled(true);
                    }
                } else if (internal.equals("multi")) {
                    // Multimodal routes are added to multiModalResults and preferred legs are
                    // marked with no ticket list, after which loading ends.
                    multiModeLoader.parseResponse(getContext(), responseObj, multiModalResults, startLocation, endLocation);
                    JourneyResultParser.markPreferredLegs(multiModalResults, null);
                    loadingLayout.setVisibility(View.GONE);
                    planButton.setEnabled(true);
                    resultsAdapter.setMultiModalResults(multiModalResults);
                    if (resultsAdapter.items.size() > 1) {
                        Map<String, String> params = new HashMap<>();
                        params.put("LiveLoadTime", String.valueOf(System.currentTimeMillis() - startTime));
                        Analytics.logEventWithParams("RouteSummaryLiveLoadTime", params);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply still ends loading, and the empty text appears if no list has
                // any route.
                updateEmptyState();
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            if (offlineRefreshPending) {
                resultsAdapter.setOfflineResults(offlineResults);
                offlineRefreshPending = false;
                updateEmptyState();
            }
        }
        // Every path ends by rechecking the empty state and logging the current counts with
        // is_online set to "true".
        updateEmptyState();
        int resultCount = onlineResults.size();
        logJourneyPlanResult(resultTime, "true", offlineResults.size(), resultCount, alternativeResults.size(), multiModalResults.size());
    }

    /**
     * Starts the live requests for the current origin and destination and stamps resultTime; with
     * neither mode enabled it only stops the refresh spinner.
     */
    public void refreshOnlineResults() {
        resultsReady = false;
        AppUtils.logDebug("RoutePlannerSelectFragment", "refresh online results");
        if (!AppConfig.singleModeEnabled && !AppConfig.multiModeEnabled) {
            AppUtils.logDebug("RoutePlannerSelectFragment", "flavour does not have online support");
            refreshLayout.setRefreshing(false);
            return;
        }

        Analytics.logEvent("route_results_refresh");
        try {
            boolean isBST = TimeZone.getTimeZone("Europe/London").inDaylightTime(new Date());
            TimeZone tz = TimeZone.getTimeZone(isBST ? "BST" : "GMT");
            Calendar c = Calendar.getInstance(tz);
            resultTime = String.valueOf(c.getTimeInMillis());
            if (getContext() != null) {
                Context context = getContext();
                SharedPreferences PrefA = context.getSharedPreferences("JourneyPlanPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor PrefAEditor = PrefA.edit();
                PrefAEditor.putString("ResultTime", resultTime);
                PrefAEditor.apply();
            }
            // The single-mode request needs a context; its reply reaches handleResponse through
            // the single loader's handler.
            if (AppConfig.singleModeEnabled) {
                if (getContext() != null) {
                    singleModeLoader.planRoute(getContext(), dataManager, startLocation, endLocation, false);
                }
            }
            // With single mode on, the multimodal request is chained from its response instead.
            if (AppConfig.multiModeEnabled && !AppConfig.singleModeEnabled) {
                if (getContext() != null) {
                    requestMultiModalResults();
                }
            }
        } catch (Exception e) {
            AppUtils.logDebug("RoutePlannerSelectFragment", "Request Failed: " + e);
            // A failure while sending marks results ready, so the next updateEmptyState can end
            // loading.
            resultsReady = true;
            e.printStackTrace();
        }
    }

    /**
     * Sends the multimodal request only when the user's MultiModalEnabled preference is on and the
     * view model is not offline-only, showing loading and locking the plan button until the reply
     * arrives.
     */
    public void requestMultiModalResults() {
        if (getContext() != null) {
            Context context = getContext();
            SharedPreferences PrefA = context.getSharedPreferences("MultiModalPreferences", Context.MODE_PRIVATE);
            if (PrefA.getBoolean("MultiModalEnabled", false)) {
                if (journeyPlanViewModel.offlineOnly.getValue().equals(false)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    planButton.setEnabled(false);
                    multiModeLoader.planMultimodalRoute(getContext(), dataManager, startLocation, endLocation, false);
                    // The adapter gets a fresh empty list, so old multimodal rows vanish while the
                    // new request runs.
                    resultsAdapter.setMultiModalResults(new ArrayList<>());
                }
            }
        }
    }

    /**
     * Reports the scroll length and number of journey details opened for this visit, then resets
     * the counter and restarts the timer so the next visit is measured separately.
     */
    public void logRouteSummaryAnalytics() {

        if (getActivity() != null) {
            SharedPreferences PrefA = getActivity().getSharedPreferences("RouteSummaryAnalytics", Context.MODE_PRIVATE);
            double MaxScrollPos = 0;
            Map<String, String> params = new HashMap<>();
            params.put("RouteSummaryScrollLength", String.valueOf(MaxScrollPos));
            Analytics.logEventWithParams("RouteSummaryScrollLength", params);
            params = new HashMap<>();
            params.put("RouteSummaryNumberOfJourneyDetailsViewed", String.valueOf(PrefA.getInt("RouteSummaryNumberOfJourneyDetailsViewed", 0)));
            Analytics.logEventWithParams("RouteSummaryNumberOfJourneyDetailsViewed", params);
            SharedPreferences.Editor PrefAEditor = PrefA.edit();
            PrefAEditor.putInt("RouteSummaryNumberOfJourneyDetailsViewed", 0).apply();

            startTime = System.currentTimeMillis();
            scrollLength = (int) MaxScrollPos;
        }
    }

    /**
     * Rebuilds alternativeResults from the ticket list: at most one bus alternative from adult bus
     * tickets and at most one walk alternative, with bus added first.
     */
    public void buildAlternatives(ArrayList<TicketEntry> entries) {
        RouteAlternative walkAlt = null;
        FareTicketEntry onlineFare = null;

        if (alternativeResults.size() > 0)
            alternativeResults.clear();

        // Extract the list of adult bus tickets here, so we have them for later
        ArrayList<BusTicketEntry> busTickets = new ArrayList<>();
        // Only adult bus tickets are kept; other passenger types never produce a bus alternative.
        for (TicketEntry ticket : entries) {
            if (ticket instanceof BusTicketEntry) {
                BusTicketEntry bus = (BusTicketEntry) ticket;
                if (bus.passengerType.equalsIgnoreCase("Adult")) {
                    busTickets.add(bus);
                }
            }
        }

        RouteAlternative busAlt = null;
        // If we managed to get any bus fares for this journey, create a bus alternative based on
        // the first one after sorting.  It is also compared against the live route fares
        if (busTickets.size() > 0) {
            // Sorted with IntKeyComparator(3); the first ticket after sorting supplies the bus
            // option's leg, json, duration and price.
            busTickets.sort(new IntKeyComparator(3));
            if (busTickets.get(0).passengerType.equalsIgnoreCase("Adult")) {
                busAlt = new RouteAlternative();
                // The duration field holds the bus icon drawable, and subtitle holds the minutes.
                busAlt.duration = R.drawable.ic_type_bus_normal;
                busAlt.title = getString(R.string.bus);
                busAlt.details = busTickets.get(0).leg;
                busAlt.json = busTickets.get(0).json;
                String action;
                if (AppUtils.isPackageInstalled(getContext(), "com.teldera.buslondon")) {
                    action = getString(R.string.buy_ticket);
                } else {
                    action = getString(R.string.view);
                }
                if (getContext() != null) {
                    // Minutes use integer division, so 754 seconds shows as 12.
                    busAlt.subtitle = (busTickets.get(0).durationSeconds / 60) + "\n" + getContext().getString(R.string.minute_caps);
                }
                // Pence become pounds with two decimals, e.g. 175 pence gives £1.75.
                busAlt.code = "£" + new DecimalFormat("#.00").format((double) busTickets.get(0).priceInPence / 100);
                // The bus option stays selected only if its price is at most every live route's
                // fare: with a bus at 175 and fares 280 then 150, it is true after the first and
                // false at the second, where the loop stops. With no live routes, selected is left
                // unchanged.
                for (int i = 0; i < onlineResults.size(); i++)
                {
                    if (busTickets.get(0).priceInPence <= ((RoutePlannerState) onlineResults.get(i)).fareInPence)
                    {
                        busAlt.selected = true;
                    }
                    else
                    {
                        busAlt.selected = false;
                        break;
                    }
                }
                busAlt.routeType = RoutePlannerAlternative$Type.BUS;
            }

        }

        // Look for an alternative walking route and a "cheaper" rail route
        for (TicketEntry ticket : entries) {
            // Keeps the cheapest adult, not-off-peak, pay-as-you-go fare; a tie keeps the earlier
            // ticket because only a strictly lower price replaces it.
            if (ticket instanceof FareTicketEntry) {
                FareTicketEntry fare = (FareTicketEntry) ticket;
                if (fare.passengerType.equalsIgnoreCase("adult")) {
                    if (!fare.timeBand.equalsIgnoreCase("off peak")) {
                        if (fare.paymentMethod.equalsIgnoreCase("pay as you go")) {
                            if (onlineFare == null || onlineFare.priceInPence > fare.priceInPence)
                                onlineFare = fare;
                        }
                    }
                }
            }

            // Each walk ticket builds a new walk option, so only the last walk ticket in the list
            // is kept.
            if (ticket instanceof WalkTicketEntry) {
                walkAlt = new RouteAlternative();
                walkAlt.duration = R.drawable.ic_type_walk_normal;
                walkAlt.title = getString(R.string.walk);
                walkAlt.json = ticket.json;
                String action = getString(R.string.view_walk);
                if (getContext() != null) {
                    // Walk minutes use integer division of milliseconds, so 900000 shows as 15.
                    walkAlt.subtitle = (((WalkTicketEntry) ticket).durationMillis / 60000) + "\n" + getContext().getString(R.string.minute_caps);
                }
                walkAlt.routeType = RoutePlannerAlternative$Type.WALK;
            }
        }
        if (onlineFare != null) {
            AppUtils.logDebug("RoutePlannerSelectFragment", "ticket cost available for online results");
            for (RoutePlannerState route : (ArrayList<RoutePlannerState>) onlineResults) {
                if (route.stops.size() == 1) {
                    RouteResultLeg$JourneyPlannerResultLegMode mode = ((RouteLeg) route.stops.get(0)).mode;
                    RouteResultLeg$JourneyPlannerResultLegMode walking = RouteResultLeg$JourneyPlannerResultLegMode.Walking;
                }
            }
        }

        // Cleared again right before adding, so the list holds only the options built in this
        // call.
        alternativeResults.clear();
        if (busAlt != null) {
            AppUtils.logDebug("RoutePlannerSelectFragment", "alternate bus created");
            alternativeResults.add(busAlt);
        }
        if (walkAlt != null) {
            AppUtils.logDebug("RoutePlannerSelectFragment", "alternate walk created");
            alternativeResults.add(walkAlt);
        }

    }

    public void updateEmptyState() {
        // Loading ends when every list is empty or once resultsReady is set. The empty text is
        // shown only when every list is empty.
        boolean noResults = offlineResults.size() == 0 && onlineResults.size() == 0 && alternativeResults.size() == 0 && multiModalResults.size() == 0;
        // Example: with two offline routes and no live reply yet, noResults is false and
        // resultsReady is false, so loading stays visible until the reply is handled.
        if (noResults || resultsReady) {
            loadingLayout.setVisibility(View.GONE);
            planButton.setEnabled(true);
            emptyText.setVisibility(noResults ? View.VISIBLE : View.GONE);
        }
    }
}
