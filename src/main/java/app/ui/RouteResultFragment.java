/*
 * Shows one chosen journey-planner route: a header naming origin and destination, fare, distance
 * and per-leg detail rows, and a vertical list of ResultSegment rows drawn by RouteSegmentAdapter.
 * buildSegments turns the legs of the RoutePlannerState held by the SearchViewModel into that
 * ordered row list. For users with premium access but no active subscription, it also attaches
 * carriage-exit data parsed from JSON cached in shared preferences. onCreateView reads the state,
 * builds the rows and, under the same premium gate, fills a panel with the exits for the final
 * stop. Back navigation swaps this fragment for the results list when a route is selected,
 * otherwise asks the host activity for another screen.
 */
package app.ui;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.melvovio.subscription.library.BillingHandler;
import com.melvovio.subscription.library.SubscriptionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.pellavan.CarriageExitManager;
import app.config.AppConfig;
import app.exits.CarriageExit;
import app.exits.LineList;
import app.exits.NumberedExit;
import app.listeners.PurchaseUpdateListener;
import app.bridge.TaggedHolder;
import app.route2.ClickDispatcher;
import app.route2.ClickHandler;
import app.route2.ResultSegment;
import app.route2.RouteLeg;
import app.route2.RoutePlannerState;
import app.route2.RouteSegmentAdapter;
import app.sorting.ExitComparator;
import app.viewmodel.SearchViewModel;
import datasource.LineRepository;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.PointOfInterest;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg$JourneyPlannerResultLegMode;
import uk.co.teldera.isubway.model.routeplanner.RouteSegment$Type;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.FeatureFlags;

/**
 * Lifecycle order matters: onCreate must set viewModel before onCreateView and onStart read it.
 * onCreateView returns a bare layout when no route is selected, and onStart then logs that case
 * and leaves through navigateToMap.
 */
public class RouteResultFragment extends BaseFragment {

    public View toolbarView;
    /**
     * Callback built with mode 3; the same FavouriteCallback class, with modes 0, 1 and 2, serves
     * the toolbar navigation icon, the sort button and the offer button in onCreateView.
     */
    public final FavouriteCallback navigationListener = new FavouriteCallback(this, 3);
    /**
     * Registered with SubscriptionManager only when billing is ready at view creation, and removed
     * again in onDestroy.
     */
    public PurchaseUpdateListener billingListener;

    public SearchViewModel viewModel;
    /**
     * Fetched from LineRepository in onCreateView, only when originCount holds a value, and again
     * in every onStart; handed to the segment adapter.
     */
    public SubwayDataManager dataManager;
    /**
     * Raw list of ResultSegment rows from buildSegments, in display order; it is the adapter's
     * data, and its last element is checked for destination exits.
     */
    public ArrayList segments;
    public ImageButton favouriteButton;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // The cast to HomeActivity means this fragment must be hosted by that activity; the other
        // methods read the selected route, origin count and selected index from this view model.
        viewModel = (SearchViewModel) (new TaggedHolder((HomeActivity) this.getActivity())).createViewModelKey(SearchViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.route_result_layout, container, false);


        MaterialToolbar toolbar = root.findViewById(R.id.route_result_toolbar);
        toolbar.setNavigationOnClickListener(
                new FavouriteCallback(this, 0)
        );
        toolbarView = root.findViewById(R.id.action_bar);

        if (getContext() != null) {
            // Counts how often the route details view is built: each onCreateView reads the stored
            // value, adds one and writes it back with apply, which saves asynchronously; a stored
            // 4 becomes 5. The update is skipped when getContext returns null.
            SharedPreferences prefs = getContext().getSharedPreferences("RouteSummaryAnalytics", Context.MODE_PRIVATE);
            int count = prefs.getInt("RouteSummaryNumberOfJourneyDetailsViewed", 0);
            prefs.edit().putInt("RouteSummaryNumberOfJourneyDetailsViewed", ++count).apply();
        }

        // The null check guards the unboxing cast; when originCount has no value the data manager
        // keeps its current value until onStart fetches it.
        if (viewModel.originCount.getValue() != null) {
            boolean odac = (int) viewModel.originCount.getValue() == 1;
            dataManager = LineRepository.getDataManager();
        }

            RoutePlannerState selectedLocation = (RoutePlannerState) viewModel.selectedLocation.getValue();

            // Without a selected route there is nothing to show, so the view is returned unfilled
            // and onStart handles the navigation away.
            if (viewModel.selectedLocation.getValue() == null) {
                return root;
            }

        // The title is the bold origin name, the lower-case "to" string between spaces, then the
        // bold destination name.
        TextView title = root.findViewById(R.id.route_result_title);
        title.append(AppUtils.boldText(selectedLocation.origin.getName()));
        title.append(" " + getString(R.string.text_to_lower_case) + " ");
        title.append(AppUtils.boldText(selectedLocation.destination.getName()));

        favouriteButton = root.findViewById(R.id.favourite_button);
        // The favourite icon is set from FavouriteManager for this state, and the click dispatcher
        // with code 8 receives the same state object.
        FavouriteManager.getInstance().updateFavouriteButton(selectedLocation, getContext(), favouriteButton);
        favouriteButton.setOnClickListener(new ClickDispatcher(8, this, selectedLocation));

        // Rows are built before the adapter is created below, since the adapter takes this list.
        segments = this.buildSegments();

        RecyclerView recyclerView = root.findViewById(R.id.route_points_list);

        TextView distanceLabel = root.findViewById(R.id.distance_value);

        // The distance label shows the state's selectedIndex field, turned into text by
        // concatenation with an empty string.
        distanceLabel.setText(selectedLocation.selectedIndex + "");

        TextView priceLabel = root.findViewById(R.id.price_value);
        // The fare text is shown only when the loading flag is set; otherwise the label is removed
        // from the layout with GONE.
        if (selectedLocation.loading) {
            String formattedFare = selectedLocation.formatFare();
            priceLabel.setText(formattedFare);
        } else {
            priceLabel.setVisibility(View.GONE);
        }

        TextView feeLabel = root.findViewById(R.id.info_fee);
        ImageView overlayImage = root.findViewById(R.id.price_image);
        // When fares are hidden, a primary-coloured arrow icon and the fee text take the fare's
        // place; otherwise both views are removed. The tint is applied after the drawable is set,
        // so it reaches the image view's current drawable.
        if (selectedLocation.hideFares) {
            overlayImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.download_arrow));
            overlayImage.getDrawable().setTint(getContext().getColor(R.color.colorPrimary));
            feeLabel.setText(getString(R.string.subway_fee_capital));
            feeLabel.setTextColor(getContext().getColor(R.color.colorPrimary));
        } else {
            feeLabel.setVisibility(View.GONE);
            overlayImage.setVisibility(View.GONE);
        }

        NestedScrollView scrollView = root.findViewById(R.id.route_results_scroll);

        LinearLayout sortOrderLayout = root.findViewById(R.id.result_sort_order_layout);

        TextView filterTitle = root.findViewById(R.id.filter_order_label);
        LinearLayout filterLayout = root.findViewById(R.id.filter_details_layout);

        // The sort-order row needs visible fares and a result whose sort order it can name. If
        // either is missing, both the sort row and the filter details block are hidden.
        if (!selectedLocation.hideFares && selectedLocation.result != null) {

            filterTitle.setText(getString(R.string.result_filter, selectedLocation.result.sortOrder.toString()));
            sortOrderLayout.setVisibility(View.VISIBLE);
        } else {
            sortOrderLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so the block is hidden when fares are hidden or when the route
        // is exactly one walking leg; the size check runs first, so get(0) is only reached on a
        // one-leg list.
        if (selectedLocation.hideFares || selectedLocation.stops.size() == 1 && selectedLocation.stops.get(0).mode == RouteResultLeg$JourneyPlannerResultLegMode.Walking) {
            filterLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout l = filterLayout.findViewById(R.id.route_request_details_container);
            LinearLayout detailsLayout = filterLayout.findViewById(R.id.route_request_details);
            ImageView indicatorImage = filterLayout.findViewById(R.id.expand_image);

            TextView viewLabel = filterLayout.findViewById(R.id.route_request_details_label);
            TextView detailsLabel = filterLayout.findViewById(R.id.route_request_label);

            // Tapping the container toggles the details list and its expand indicator through
            // SwitchClickListener mode 1; the extra details views and label are hidden from the
            // start.
            l.setOnClickListener(new SwitchClickListener(this, 1, detailsLayout, indicatorImage));
            LinearLayout l2 = filterLayout.findViewById(R.id.tfl_details);
            l2.setVisibility(View.GONE);
            detailsLabel.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One shared params object gives each detail row full width and 24-pixel top and
            // bottom margins.
            params.setMargins(0, 24, 0, 24);

            DecimalFormat dfDistance = new DecimalFormat("#.###");

            boolean hasDetails = false;

            // Adds one text row per leg that has details and a line: the 1-based leg number, line
            // name, distance divided by 1000, duration and elevation. For example,
            // details.distance 2500 on the second leg gives leg "2" and distance "2.5". A leg with
            // details but no line still sets hasDetails but adds no row.
            for (int i = 0; i < selectedLocation.stops.size(); ++i) {
                if (selectedLocation.stops.get(i).details != null) {
                    hasDetails = true;
                    TextView results = new TextView(getContext());
                    results.setTextColor(getContext().getColor(R.color.primary_text));
                    if (selectedLocation.stops.get(i).line != null) {
                        results.setText(getString(R.string.route_planner_result_detail, String.valueOf(i + 1), selectedLocation.stops.get(i).line.name, String.valueOf(((Double) selectedLocation.stops.get(i).details.distance / 1000f)), ((Double) selectedLocation.stops.get(i).details.duration).toString(), ((Double) selectedLocation.stops.get(i).details.elevation).toString()));
                        results.setLayoutParams(params);
                        detailsLayout.addView(results);
                    }
                }
            }

            //If we didn't add an extra, we don't need the button
            if (!hasDetails) {
                l.setVisibility(View.GONE);
            }
        }

        // The sort button is looked up inside filterLayout and wired even when that layout was
        // hidden above; it uses FavouriteCallback mode 1, while tapping the sort row hands the
        // scroll view to ClickHandler with code 8.
        ExtendedFloatingActionButton button = filterLayout.findViewById(R.id.sort_btn);

        button.setOnClickListener(new FavouriteCallback(this, 1));
        sortOrderLayout.setOnClickListener(new ClickHandler(scrollView, 8));


        final TextView alertLogo = root.findViewById(R.id.summary_alert_logo);
        // The summary alert logo is always hidden here.
        alertLogo.setVisibility(View.GONE);


        // The adapter gets the same state object and segment list the rest of this method reads;
        // dataManager may still be null here if originCount had no value.
        RouteSegmentAdapter adapter = new RouteSegmentAdapter(getContext(), dataManager, (RoutePlannerState) viewModel.selectedLocation.getValue(), segments);

        recyclerView.setAdapter(adapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        // Two separate SegmentCallback instances, both bound to this fragment, serve as the
        // adapter's map and route controllers.
        adapter.mapController = new SegmentCallback(this);
        adapter.routeController = new SegmentCallback(this);

        // buildSegments sets destination only on the last row, and only when the final stop's exit
        // data has at least one non-empty exit list, so this last row drives the exits panel
        // below.
        ResultSegment lastSegment = null;
        if (segments.size() > 0) {
            lastSegment = (ResultSegment) segments.get(segments.size() - 1);
        }
        if (segments.size() > 0) {
            for (int i = 0; i < segments.size(); ++i) {
                if (((ResultSegment) segments.get(i)).type == RouteSegment$Type.CARRIAGE_EXITS) {
                    RouteLeg leg = ((RoutePlannerState) viewModel.selectedLocation.getValue()).stops.get(((ResultSegment) segments.get(i)).endIndex - 1);
                    LineList lines = ((ResultSegment) segments.get(i)).origin;
                }
            }
        }

        boolean enabled = FeatureFlags.enabled;
        // The exits panel needs premium access without an active subscription, matching the gate
        // in buildSegments, plus at least one carriage entry on the last row's destination.
        if (AppUtils.hasPremiumAccess() && !AppUtils.hasActiveSubscription() && lastSegment != null && lastSegment.destination != null && lastSegment.destination.carriageExits.size() > 0) {
            View landingView = inflater.inflate(R.layout.route_search_berlin_results_layout, null, false);
            LinearLayout berlinLegLayout = landingView.findViewById(R.id.result_exits_layout);
            ImageView berlinIcon = landingView.findViewById(R.id.berlin_leg_logo);

            // Carriage entries are sorted in place by the integer key from LineOrderComparator
            // mode 1, and each entry's exits by ExitComparator mode 2, so the panel shows them in
            // that order; entries without exits get no block.
            Collections.sort(lastSegment.destination.carriageExits, Comparator.comparingInt(new LineOrderComparator(1)));
            for (CarriageExit le : lastSegment.destination.carriageExits) {
                if (le.exits.size() > 0) {
                    le.exits.sort(new ExitComparator(2));
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.main_board_layout, null, false);

                    TextView carriageLabel = layout.findViewById(R.id.main_board_line_number);
                    TextView detailsTitle = layout.findViewById(R.id.route_details_label);
                    // Each block is headed by the carriage label string, a space and the entry's
                    // carriage value.
                    carriageLabel.setText(getString(R.string.carriage_label) + " " + le.carriage);
                    LinearLayout list = layout.findViewById(R.id.exit_list);

                    for (NumberedExit exit : le.exits) {
                        View exitView = inflater.inflate(R.layout.list_item_stop, null, false);
                        TextView number_label = exitView.findViewById(R.id.stop_number);
                        TextView name_label = exitView.findViewById(R.id.stop_title);
                        // The stop-number view is hidden for exit rows; the name is set only when
                        // non-empty, so an unnamed exit keeps the layout's default text.
                        number_label.setVisibility(View.GONE);
                        if (exit.name != null && exit.name.length() > 0) {
                            name_label.setText(exit.name);
                        }
                        list.addView(exitView);
                    }

                    berlinLegLayout.addView(layout);

                }
            }
            LinearLayout layout = landingView.findViewById(R.id.result_info_layout);
            // The panel's info area follows the same hideFares rule as the fee views above.
            if (selectedLocation.hideFares) {
                layout.setVisibility(View.GONE);
            }

            LinearLayout summaryLayout = root.findViewById(R.id.route_summary_berlin_layout);
            // Clearing first keeps a single panel in the summary container each time the view is
            // built.
            summaryLayout.removeAllViews();
            summaryLayout.addView(landingView);
            Drawable background = berlinIcon.getBackground();
            // mutate gives this background its own drawable state, so setting vertical repeat
            // tiling does not change other users of the same bitmap resource; the instanceof test
            // also rules out null.
            if (background != null && background instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) background;
                bitmapDrawable.mutate();
                bitmapDrawable.setTileModeY(android.graphics.Shader.TileMode.REPEAT);
            }
        }

        // A second counter, for route planner views, is incremented the same way on every view
        // creation; 0 becomes 1 on the first visit.
        SharedPreferences prefs = getContext().getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE);

        int c = prefs.getInt("HasUserViewedRoutePlannerCounter", 0);
        c++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("HasUserViewedRoutePlannerCounter", c);
        editor.apply();

        Button purchaseButton = root.findViewById(R.id.offerButton);
        // The offer button uses FavouriteCallback mode 2.
        purchaseButton.setOnClickListener(new FavouriteCallback(this, 2));

        // The purchase listener, given the adapter, is only registered when the subscription
        // library reports the ready state; otherwise billingListener keeps its previous value.
        if (SubscriptionManager.getInstance().state == BillingHandler.InitialisationState.STATE_READY) {
            billingListener = new PurchaseUpdateListener(this, adapter);
            SubscriptionManager.getInstance().addListener(billingListener);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the base teardown, so purchase updates stop reaching this
        // fragment and its adapter once it is destroyed.
        SubscriptionManager.getInstance().removeListener(billingListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Calls the base class's flagged resume variant with false instead of the plain onResume,
        // then records the screen name and a screen view for analytics before passing the activity
        // to AppUtils.updateActivityState.
        super.onResumeWithFlag(false);
        Analytics.setScreenName("Route Planner Result Screen");
        Analytics.trackScreen(this, "Menu - JP - Summary");

        AppUtils.updateActivityState(getActivity());

    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the data manager on every start; the unboxing cast requires originCount to
        // hold a value by now.
        boolean odac = (int) viewModel.originCount.getValue() == 1;
        dataManager = LineRepository.getDataManager();

        // A missing route is logged and sent through navigateToMap, which then takes its
        // no-selection branch.
        if ((RoutePlannerState) viewModel.selectedLocation.getValue() == null) {
            Analytics.logEvent("route_result_null_return");
            navigateToMap();
        }
    }

    @Override
    public boolean isNavigable() {
        // Back handling goes through navigateToMap and returns true in every case.
        this.navigateToMap();
        return true;
    }

    @Override
    public void navigateToMap() {
        Analytics.logEvent("route_result_on_back");
        RoutePlannerState selectedLocation = (RoutePlannerState) viewModel.selectedLocation.getValue();
        // With a selection, one transaction removes this fragment and adds the results list for
        // the same origin and destination, the view model's selectedIndex, flag true and mode 3,
        // tagged "RoutePlannerSelectFragment"; with no activity nothing happens. Without a
        // selection, HomeActivity is asked to show its "d" fragment.
        if (selectedLocation != null) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                FragmentManager fm = this.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(this);
                transaction.add(R.id.mainContent, RoutePlannerResultsFragment.newInstance(selectedLocation.origin, selectedLocation.destination, (Integer) viewModel.selectedIndex.getValue(), true, 3), "RoutePlannerSelectFragment");
                transaction.commit();
            }
        } else {
            HomeActivity activity = (HomeActivity) this.getActivity();
            activity.showFragment("d", null, null);
        }

    }

    /**
     * Builds one display row. The parameters land in differently named fields: name becomes label,
     * startTime startName, endTime endName, leg endIndex, and the line's id startIndex (-1 without
     * a line). count holds the station id for START, STOP, CHANGE and SHOW_HIDE_BUTTON rows, and
     * the line id (or -1) for LINE and CARRIAGE_EXITS rows; buildSegments later relies on that
     * split to collect stop and line ids.
     */
    public ResultSegment createSegment(RouteSegment$Type type, int id, String name, Line line, AppConfig appData, String startTime, String endTime, String lineMode, int leg) {
        ResultSegment segment = new ResultSegment();
        segment.points = new ArrayList<>();

        segment.label = name;
        segment.endName = endTime;
        segment.startName = startTime;
        segment.startIndex = -1;

        if (line != null) {
            segment.startIndex = line.lineId;
        }

        // A missing lineMode falls back to the line's code; buildSegments always passes a string,
        // which is empty when the leg has no line.
        if (lineMode == null && line != null) {
            lineMode = line.code;
        }

        // This label data carries the row name for the simple row kinds; LINE and CARRIAGE_EXITS
        // rows use the appData passed in instead.
        AppConfig labelData = new AppConfig(2);
        labelData.text = name;
        switch (type) {
            case START:
                AppUtils.logDebug("RoutePlannerResultFragment", "segment add start " + id);
                segment.type = RouteSegment$Type.START;
                segment.count = id;
                segment.info = labelData;
                segment.text = getString(R.string.PublicAssetIconFolder) + "Route-Planner-Top_" + lineMode + "@2x.png";
                break;
            case LINE:
                segment.count = line == null ? -1 : line.lineId;
                segment.type = RouteSegment$Type.LINE;
                segment.info = appData;
                segment.text = getString(R.string.PublicAssetIconFolder) + "Route-Planner-Half_" + lineMode + "@2x.png";
                segment.code = getString(R.string.PublicImageFolder) + "Line-Icon_" + lineMode + "@2x.png";
                // A line whose mode is "walking" is retyped as WALK, and buildSegments counts WALK
                // rows alongside CARRIAGE_EXITS rows when gathering line ids.
                if (lineMode.equals("walking")) {
                    segment.type = RouteSegment$Type.WALK;
                }
                break;
            case STOP:
                AppUtils.logDebug("RoutePlannerResultFragment", "segment add end " + id);
                segment.count = id;
                segment.type = RouteSegment$Type.STOP;
                segment.info = labelData;
                segment.text = getString(R.string.PublicAssetIconFolder) + "Route-Planner-Bottom_" + lineMode + "@2x.png";
                break;
            case CHANGE:
                AppUtils.logDebug("RoutePlannerResultFragment", "segment add change " + id);
                segment.count = id;
                segment.type = RouteSegment$Type.CHANGE;
                segment.info = labelData;
                // Change rows use one fixed station icon whatever the mode.
                segment.text = getString(R.string.PublicAssetIconFolder) + "Route-Planner-Station@2x.png";
                break;

            case INTERMEDIATE:
                // Intermediate rows take -1 as count whatever id is passed.
                segment.count = -1;
                segment.type = RouteSegment$Type.INTERMEDIATE;
                segment.info = labelData;
                segment.text = getString(R.string.PublicAssetIconFolder) + "Route-Planner-Half_" + lineMode + "@2x.png";
                break;
            case SHOW_HIDE_BUTTON:
                segment.count = id;
                segment.type = RouteSegment$Type.SHOW_HIDE_BUTTON;
                segment.info = labelData;
                segment.text = getString(R.string.PublicAssetIconFolder) + "Route-Planner-Half_" + lineMode + "@2x.png";
                break;
            case CARRIAGE_EXITS:
                segment.count = line == null ? -1 : line.lineId;
                segment.type = RouteSegment$Type.CARRIAGE_EXITS;
                segment.info = appData;
                segment.text = getString(R.string.PublicAssetIconFolder) + "Route-Planner-Half_" + lineMode + "@2x.png";
                segment.code = getString(R.string.PublicImageFolder) + "Line-Icon_" + lineMode + "@2x.png";
                break;
        }
        // endIndex records the loop pass that created the row; onCreateView subtracts one from it
        // to index the route's legs.
        segment.endIndex = leg;
        return segment;
    }

    /**
     * Makes one more pass than there are legs and reads leg max(pass-1, 0), so leg 0 serves both
     * the first and second pass. Pass 0 adds the START row. Middle passes add a LINE row, an
     * optional show/hide row, a CARRIAGE_EXITS row and a CHANGE row at the leg's end. The last
     * pass does the same but ends with a STOP row. For two legs: START, leg 1 rows, CHANGE, leg 2
     * rows, STOP. With no selected route the list is empty.
     */
    public ArrayList buildSegments() {
        RoutePlannerState searchResult = (RoutePlannerState) this.viewModel.selectedLocation.getValue();
        ArrayList s = new ArrayList();


        if (searchResult != null) {
            ArrayList stops = searchResult.stops;
            for (int scl = 0; scl < stops.size() + 1; scl++) {
                RouteLeg leg = (RouteLeg) stops.get(Math.max(scl - 1, 0));
                // A pass whose leg lacks either endpoint adds no rows at all.
                if (leg.from == null || leg.to == null) {
                    continue;
                }

                Line line = leg.line;
                String lineMode = "";
                if (line != null) {
                    lineMode = line.code;
                }

                if (this.getContext() != null) {
                    // collect the stop names from this leg's start station up to its end station
                    Context context = this.getContext();
                    ArrayList steps = new ArrayList();
                    int from = leg.from.getIdentifier();
                    int to = leg.to.getIdentifier();
                    // Walks the route's ordered stop names. include switches on at the name
                    // matching the leg's start (the station display name when the id is
                    // non-negative, or the location name) and off after adding the name matching
                    // its end, so both ends are kept. For names [A, B, C, D, E] and a leg from B
                    // to D, steps is [B, C, D]. && binds tighter than ||, so the plain name
                    // comparison applies even for a negative id.
                    boolean include = false;
                    if (searchResult.alternatives != null) {
                        for (String step : searchResult.alternatives) {
                            if (step != null) {
                                if (from >= 0 && step.equals(LineRepository.getInstance().getStationDisplayName(context, from)) || step.equals(leg.from.getName())) {
                                    include = true;
                                }

                                if (include) {
                                    steps.add(step);
                                }

                                if (to >= 0 && step.equals(LineRepository.getInstance().getStationDisplayName(context, to)) || step.equals(leg.to.getName())) {
                                    include = false;
                                }
                            }
                        }
                    }

                    // The collected names replace the leg's stops list, which the LINE branches
                    // read; with no context the leg keeps its previous list.
                    leg.stops = steps;
                }

                SearchableLocation.Type poiType = SearchableLocation.Type.POI;

                // The first pass labels the route start, and later assignments override earlier
                // ones. A non-station origin with hidden fares gets the odac_station prefix. A POI
                // origin then picks its name and subtitle by whether the first leg is walking. A
                // PointOfInterest start finally uses its street.
                if (scl == 0) {
                    String startTime = AppUtils.formatTime(leg.departure);
                    String legName = leg.from.getName();
                    String endTime = null;
                    if (searchResult.hideFares && searchResult.origin.getType() != SearchableLocation.Type.STATION) {
                        endTime = this.getString(R.string.odac_station) + " " + searchResult.origin.getName();
                    }

                    if (searchResult.origin.getType() == poiType) {
                        legName = leg.mode == RouteResultLeg$JourneyPlannerResultLegMode.Walking ? searchResult.origin.getName() : leg.from.getName();

                        endTime = leg.mode == RouteResultLeg$JourneyPlannerResultLegMode.Walking ? leg.from.getName() : this.getContext().getString(R.string.odac_station) + " " + searchResult.origin.getName();
                    }

                    if (leg.from instanceof PointOfInterest) {
                        endTime = ((PointOfInterest) leg.from).getStreet();
                    }

                    s.add(this.createSegment(RouteSegment$Type.START, leg.from.getIdentifier(), legName, leg.line, null, startTime, endTime, lineMode, scl));
                } else if (scl == stops.size()) {
                    String startTime = AppUtils.formatTime(leg.arrival);
                    String legName = leg.to.getName();
                    String endTime = null;
                    if (searchResult.hideFares && searchResult.destination.getType() != SearchableLocation.Type.STATION) {
                        endTime = this.getString(R.string.odac_station) + " " + searchResult.destination.getName();
                    }

                    if (searchResult.destination.getType() == poiType) {
                        legName = leg.mode == RouteResultLeg$JourneyPlannerResultLegMode.Walking ? searchResult.destination.getName() : leg.to.getName();

                        endTime = leg.mode == RouteResultLeg$JourneyPlannerResultLegMode.Walking ? leg.to.getName() : this.getContext().getString(R.string.odac_station) + " " + searchResult.destination.getName();
                    }

                    if (leg.to instanceof PointOfInterest) {
                        endTime = ((PointOfInterest) leg.to).getStreet();
                    }

                    int id = leg.to.getIdentifier();
                    Line line1 = leg.line;
                    AppConfig appData = leg.describe(this.getContext());
                    ArrayList steps1 = leg.stops;
                    s.add(this.createSegment(RouteSegment$Type.LINE, id, legName, line1, appData, startTime, endTime, lineMode, scl));
                    // Only non-walking legs with more than two names get a show/hide row. The
                    // names between the two ends become INTERMEDIATE rows kept in that row's
                    // points, not in the main list, so [B, C, D] yields one hidden row for C.
                    if (steps1.size() > 2 && !"walking".equals(lineMode)) {
                        ResultSegment button = this.createSegment(RouteSegment$Type.SHOW_HIDE_BUTTON, id, legName, line1, appData, startTime, null, lineMode, scl);
                        s.add(button);
                        for (int item = 1; item < steps1.size() - 1; ++item) {
                            String step = (String) steps1.get(item);
                            AppUtils.logDebug("RoutePlannerResultFragment", "add intermediate stop " + step);
                            ResultSegment seg = this.createSegment(RouteSegment$Type.INTERMEDIATE, -1, step, line1, null, startTime, step, lineMode, scl);
                            button.points.add(seg);
                        }
                    }

                    s.add(this.createSegment(RouteSegment$Type.CARRIAGE_EXITS, id, legName, line1, null, startTime, null, lineMode, scl));
                    s.add(this.createSegment(RouteSegment$Type.STOP, id, legName, line1, null, startTime, endTime, lineMode, scl));
                } else { //not the start or end of the route.

                    // A middle pass shows the next leg's departure time, taken from
                    // stops.get(scl), beside the change at this leg's end.
                    String startTime = AppUtils.formatTime(((RouteLeg) stops.get(scl)).departure);
                    int stops1;
                    if (stops.size() > 1) {
                        stops1 = stops.size();
                    }

                    int leg1 = leg.to.getIdentifier();
                    String legName = leg.to.getName();

                    Line line1 = leg.line;
                    AppConfig appData = leg.describe(this.getContext());
                    ArrayList legStops = leg.stops;
                    s.add(this.createSegment(RouteSegment$Type.LINE, leg1, legName, line1, appData, startTime, null, lineMode, scl));
                    if (legStops.size() > 2 && !"walking".equals(lineMode)) {
                        ResultSegment toggleSegment = this.createSegment(RouteSegment$Type.SHOW_HIDE_BUTTON, leg1, legName, line1, appData, startTime, null, lineMode, scl);
                        s.add(toggleSegment);
                        for (int item = 1; item < legStops.size() - 1; ++item) {
                            String stopName = (String) legStops.get(item);
                            AppUtils.logDebug("RoutePlannerResultFragment", "add intermediate stop " + stopName);
                            ResultSegment intermediate = this.createSegment(RouteSegment$Type.INTERMEDIATE, -1, stopName, line1, null, startTime, stopName, lineMode, scl);
                            toggleSegment.points.add(intermediate);
                        }
                    }

                    // This carriage-exit row is passed -1 as id, but createSegment stores the line
                    // id in count for this type anyway.
                    s.add(this.createSegment(RouteSegment$Type.CARRIAGE_EXITS, -1, legName, line1, appData, startTime, null, lineMode, scl));

                    s.add(this.createSegment(RouteSegment$Type.CHANGE, leg1, legName, line1, null, startTime, null, lineMode, scl));
                }
            }
            boolean enabled = FeatureFlags.enabled;
            // Carriage-exit data is loaded only under the same premium-without-subscription gate
            // that onCreateView uses to show it.
            if (AppUtils.hasPremiumAccess() && !AppUtils.hasActiveSubscription()) {
                //premium - load carriage exits.
                if (((CarriageExitManager) AppConfig.getInstance().exitManager) != null) {

                    CarriageExitManager manager = (CarriageExitManager) AppConfig.getInstance().exitManager;
                    getContext();
                    ArrayList routeStations = searchResult.segments;

                    // routeStationIds holds the lineIndex of each entry in the state's segments
                    // list, in route order; a stop's position in it gives its preceding station.
                    ArrayList routeStationIds = new ArrayList();
                    for (LineDetails station : (ArrayList<LineDetails>) routeStations) {
                        routeStationIds.add(Integer.valueOf(station.lineIndex));
                    }

                    // station ids of the start, change and end stops
                    ArrayList stopIds = new ArrayList();
                    // Stop ids come from the count of START, CHANGE and STOP rows in list order,
                    // so index 0 is the origin and each later index is a stop reached by a leg.
                    for (ResultSegment segment : (ArrayList<ResultSegment>) s) {
                        if (segment.type == RouteSegment$Type.START || segment.type == RouteSegment$Type.CHANGE || segment.type == RouteSegment$Type.STOP) {
                            stopIds.add(Integer.valueOf(segment.count));
                        }
                    }

                    // line ids of the carriage exit and walking segments
                    ArrayList lineIds = new ArrayList();
                    // Line ids come from CARRIAGE_EXITS and WALK rows in list order; a leg whose
                    // mode is "walking" contributes two entries, its WALK row and its
                    // CARRIAGE_EXITS row.
                    for (ResultSegment segment : (ArrayList<ResultSegment>) s) {
                        if (segment.type == RouteSegment$Type.CARRIAGE_EXITS || segment.type == RouteSegment$Type.WALK) {
                            lineIds.add(Integer.valueOf(segment.count));
                        }
                    }

                    ArrayList returnData;
                    // With no cached string under "json" in the manager's "CarriageExitPrefs"
                    // preferences, the result is empty and no row gets exit data.
                    if (((Context) manager.target).getSharedPreferences("CarriageExitPrefs", 0).getString("json", null) == null) {
                        AppUtils.logDebug("PellaVanManager", "Exit data null");
                        returnData = new ArrayList();
                    } else {
                        HashMap exitsByStop = new HashMap();
                        try {
                            // Stations are read from msptl_response, then server_response, then
                            // stations; any parse error stops the scan and keeps whatever stops
                            // were matched before it.
                            JSONArray stationArray = new JSONObject(((Context) manager.target).getSharedPreferences("CarriageExitPrefs", 0).getString("json", null)).getJSONObject("msptl_response").getJSONObject("server_response").getJSONArray("stations");
                            for (int i = 0; i < stationArray.length(); i++) {
                                JSONObject station = stationArray.getJSONObject(i);
                                // The JSON station id is reduced by one before comparing with stop
                                // ids, so station_id 15 matches stop id 14.
                                int stationId = station.getInt("station_id") - 1;
                                // match every stop after the first against this station
                                for (int stop = 1; stop < stopIds.size(); stop++) {
                                    // Stop index 0, the origin, is never matched. Each later stop
                                    // uses lineIds[stop-1], the line arriving there, and
                                    // lineIds[stop], the line leaving it, when present.
                                    Integer stopId = (Integer) stopIds.get(stop);
                                    if (stopId.intValue() == stationId) {
                                        AppUtils.logDebug("PellaVanManager", station.getString("name"));
                                        AppUtils.logDebug("PellaVanManager", "station " + station.getString("name") + " is " + stationId);
                                        LineList lineList = new LineList();
                                        ArrayList exits = lineList.carriageExits;
                                        int previous = stop - 1;
                                        int lineId = (Integer) lineIds.get(previous);
                                        // Station-level exits are used when the stop is the last
                                        // route station, or when the next line is special per
                                        // LineRepository. Otherwise metro exits are parsed per
                                        // arriving line, previous station and next line.
                                        boolean useStationExits = routeStationIds.indexOf(stopId) == routeStationIds.size() - 1
                                                || lineIds.size() > stop && LineRepository.getInstance().isSpecialLine((Integer) lineIds.get(stop));
                                        // fromIndex is the preceding route station's position. A
                                        // stop that is first in routeStationIds, or absent from
                                        // it, gives -1 or -2 and is skipped with no entry.
                                        int fromIndex = routeStationIds.indexOf(stopId) - 1;
                                        if (fromIndex >= 0) {
                                            int previousStop = (Integer) stopIds.get(previous);
                                            if (!useStationExits) {
                                                JSONArray metroExits = station.getJSONArray("metro_exits");
                                                for (int exitIndex = 0; exitIndex < metroExits.length(); exitIndex++) {
                                                    for (CarriageExit exit : (ArrayList<CarriageExit>) CarriageExitManager.parseMetroExit(metroExits.getJSONObject(exitIndex),
                                                            lineId, (Integer) routeStationIds.get(fromIndex), stationId, (Integer) lineIds.get(stop))) {
                                                        if (exit != null) {
                                                            // Each exit is stamped with the previous stop's id.
                                                            // Metro exits skip nulls and entries already present
                                                            // by equals, while station exits are added as
                                                            // returned.
                                                            exit.stopId = previousStop;
                                                            if (!exits.contains(exit)) {
                                                                exits.add(exit);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                for (CarriageExit exit : (ArrayList<CarriageExit>) CarriageExitManager.parseStationExits(station, lineId,
                                                        (Integer) routeStationIds.get(fromIndex))) {
                                                    exit.stopId = previousStop;
                                                    exits.add(exit);
                                                }
                                            }
                                            AppUtils.logDebug("PellaVanManager", "exit size for " + station.getString("name") + " = " + exits.size());
                                            // The map keeps the last LineList stored for a given
                                            // stop id.
                                            exitsByStop.put(stopId, lineList);
                                        }
                                    }
                                }
                                if (exitsByStop.size() == stopIds.size()) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // returnData has one slot per stop after the origin, in route order,
                        // holding null where no station matched; stops [O, X, Y] with only Y
                        // matched give [null, Y's list].
                        returnData = new ArrayList();
                        for (int i = 1; i < stopIds.size(); i++) {
                            Integer stopId = (Integer) stopIds.get(i);
                            returnData.add((LineList) exitsByStop.get(stopId));
                        }
                        AppUtils.logDebug("PellaVanManager", "full exit size = " + returnData.size());
                    }

                    if (returnData.size() > 0) {
                        int counter = 0;
                        // Slots go to CARRIAGE_EXITS and WALK rows in order, one each, until
                        // returnData runs out; later rows get no origin.
                        for (ResultSegment segment : (ArrayList<ResultSegment>) s) {
                            if (segment.type == RouteSegment$Type.CARRIAGE_EXITS || segment.type == RouteSegment$Type.WALK) {
                                if (counter < returnData.size()) {
                                    segment.origin = (LineList) returnData.get(counter);
                                    ++counter;
                                }
                            }
                        }
                        // The last slot belongs to the final stop. It becomes the destination of
                        // the list's last row only if some carriage entry has a non-empty exit
                        // list, which is what onCreateView checks before building the exits panel.
                        LineList destinationObject  = (LineList) returnData.get(returnData.size() - 1);
                        if (destinationObject != null) {
                            boolean containsData = false;

                            for (CarriageExit le : destinationObject.carriageExits) {
                                if (le.exits != null && le.exits.size() > 0) {
                                    containsData = true;
                                }
                            }

                            if (containsData) {
                                ResultSegment segment = (ResultSegment) s.get(s.size() - 1);
                                segment.destination = destinationObject;
                            }
                        }
                    }
                }

            }
        }

        // The returned list holds only top-level rows; intermediate stops live inside the
        // show/hide rows' points.
        return s;
    }

}
