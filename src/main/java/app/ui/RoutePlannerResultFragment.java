/*
 * Shows a planned journey as a pager of map pages, with a bottom card for stepping through it.
 * onCreate takes the SearchViewModel from the host activity, and onCreateView reads its
 * selectedLocation route state to choose the pages, add one tab per step and fill in the card.
 * When that state is null, onStart, back handling and any failure during setup leave the screen
 * through navigateToMap. The index field holds the current step: moveLeft and moveRight change it,
 * tell MapSelectionHub the new step and call refreshUi to redraw the card.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.analytics.Analytics;
import app.bridge.TaggedHolder;
import app.config.AppConfig;
import app.geometry.RouteMapFragment;
import app.map.route.JourneyOverlay;
import app.route2.ClickDispatcher;
import app.route2.RouteLeg;
import app.route2.RoutePlannerState;
import app.selection.MapSelectionHub;
import app.viewmodel.SearchViewModel;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerResult$RouteType;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg$JourneyPlannerResultLegMode;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Displays the route result produced by the Route Planner screen.
 *
 * <p>The ViewPager2 may hold:
 * <ul>
 *     <li>a map view of the journey</li>
 *     <li>a Street Map page, when enabled in {@link AppConfig}</li>
 * </ul>
 *
 * The user can switch between pages using the FAB (only visible when multiple
 * pages are available), and step through the journey with the bottom card's
 * left/right buttons, swipe gestures or the tabs.
 */
public class RoutePlannerResultFragment extends BaseFragment {

    /**
     * Current step, kept between 0 and the number of stops inclusive, so three stops give four
     * positions, 0 to 3.
     */
    public int index = 0;
    public TextView summaryText;
    public ImageButton rightButton;
    public ImageButton leftButton;
    public MaterialCardView mapCard;
    public TabLayout tabs;
    public TextView titleText;
    public ImageButton closeButton;
    public FloatingActionButton fab;
    public View overlay;
    public SearchViewModel viewModel;

    /**
     * Whether additional "Street Map" page is enabled in the ViewPager.
     */
    public final boolean extraPageEnabled = AppConfig.streetMapEnabled;

    /**
     * Obtains the SearchViewModel scoped to the host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so the fragment reads the route state the
        // planner screen stored there.
        viewModel = (SearchViewModel) new TaggedHolder((androidx.lifecycle.ViewModelStoreOwner) getActivity())
                .createViewModelKey(SearchViewModel.class);
    }

    /**
     * Inflates the layout and configures ViewPager2 + FAB behaviour.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route_planner_result, container, false);
        final MaterialToolbar toolbar = rootView.findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(new ButtonClickListener(this, 0));
        fab = rootView.findViewById(R.id.FAB);
        final ViewPager2 viewPager = rootView.findViewById(R.id.viewPager);
        // Swiping the pager is off, so pages change only through the FAB's click handler.
        viewPager.setUserInputEnabled(false);
        // This constructor makes a kind-0 adapter whose source is the page list that is filled in
        // below.
        final ResultPagerAdapter adapter = new ResultPagerAdapter(this);
        RouteMapFragment mapFragment = new RouteMapFragment();

        RoutePlannerState state = (RoutePlannerState) viewModel.selectedLocation.getValue();
        // With no route state there is nothing to show, so the screen is left before any pages are
        // added.
        if (state == null) {
            ((HomeActivity) getActivity()).showFragment("RoutePlannerResultFragment", getArguments(), null);
        } else {
            ArrayList pages = (ArrayList) adapter.source;
            // The map page needs at least one stop and a route type other than ALTERNATIVE. It is
            // also left out for a time-only result made of a single walking leg; two legs, or one
            // non-walking leg, still get it.
            if (state.stops.size() > 0 && state.routeType != RoutePlannerResult$RouteType.ALTERNATIVE
                    && (!state.timeOnly || state.stops.size() != 1
                    || ((RouteLeg) state.stops.get(0)).mode != RouteResultLeg$JourneyPlannerResultLegMode.Walking)) {
                pages.add(mapFragment);
            }
            if (extraPageEnabled && !state.hideFares) {
                StreetMapFragment streetMapFragment = new StreetMapFragment();
                pages.add(streetMapFragment);
            }
            viewPager.setAdapter(adapter);
            // The FAB switches pages, so it is hidden unless the street map page was added and
            // there are at least two pages; one page alone hides it.
            if (!extraPageEnabled || state.hideFares || viewPager.getAdapter().getItemCount() < 2) {
                fab.setVisibility(View.GONE);
            }
        }

        summaryText = rootView.findViewById(R.id.bottomSheetText);
        rightButton = rootView.findViewById(R.id.rightButton);
        leftButton = rootView.findViewById(R.id.leftButton);
        tabs = rootView.findViewById(R.id.tabs);
        mapCard = rootView.findViewById(R.id.bottomSheetCard);
        final GestureDetector detector = new GestureDetector(getContext(), new SwipeGestureListener(this, 0));
        // Touches on the bottom card go through the gesture detector, so swipes on the card can
        // change the step.
        mapCard.setOnTouchListener(new CardTouchListener(detector, 0));
        rightButton.setOnClickListener(rightAction);
        leftButton.setOnClickListener(leftAction);
        titleText = rootView.findViewById(R.id.title);
        closeButton = rootView.findViewById(R.id.heartButton);
        overlay = rootView.findViewById(R.id.progressOverlay);
        titleText.setText("");
        closeButton.setOnClickListener(new ButtonClickListener(this, 1));
        // A recreated view starts again at the first step.
        index = 0;
        try {
            if (viewModel.selectedLocation.getValue() == null) {
                navigateToMap();
            } else {
                refreshUi();
                // Adds one tab per stop plus one more, matching the 0 to stops.size() range of
                // index; two stops give three tabs.
                for (int i = 0; i < ((RoutePlannerState) viewModel.selectedLocation.getValue()).stops.size() + 1; i++) {
                    tabs.addTab(tabs.newTab().setIcon(R.drawable.baseline_circle_24));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
            navigateToMap();
        }

        tabs.addOnTabSelectedListener(new TabSelectionListener(this));
        // The FAB's handler is given the pager because paging is turned off for the user.
        fab.setOnClickListener(new ClickDispatcher(9, this, viewPager));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when the fragment becomes active.
     * Logs analytics and hides the FAB when the extra page is unavailable.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen("Route Planner Result Map Screen");
        Analytics.logScreenView(this, "RoutePlanner - JP - Maps");
        AppUtils.onActivityResumed(getActivity());
        // Hides the FAB again on every resume when the street map page is off or fares are hidden.
        if (!extraPageEnabled || (viewModel.selectedLocation.getValue() != null
                && ((RoutePlannerState) viewModel.selectedLocation.getValue()).hideFares)) {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the result screen when no route result is available.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The route state may be gone by the time the fragment starts, for example after being
        // recreated, so the screen is left and the case is logged.
        if (viewModel.selectedLocation.getValue() == null) {
            Analytics.logEvent("route_result_null_return");
            navigateToMap();
        }
    }

    /**
     * Handles back navigation by leaving the result screen; the event is always consumed.
     */
    @Override
    public boolean isNavigable() {
        navigateToMap();
        return true;
    }

    /**
     * Logs the back event and leaves the result screen.
     */
    @Override
    public void navigateToMap() {
        Analytics.logEvent("route_result_on_back");
        ((HomeActivity) getActivity()).showFragment("RoutePlannerResultFragment", getArguments(), null);
    }

    /**
     * Built once per fragment; leftAction and rightAction are attached to the card buttons in
     * onCreateView.
     */
    public final ButtonClickListener secondaryAction = new ButtonClickListener(this, 2);
    public final ButtonClickListener leftAction = new ButtonClickListener(this, 3);
    public final ButtonClickListener rightAction = new ButtonClickListener(this, 4);

    /**
     * Updates the favourite button, title, step text, tab position and step buttons
     * for the current step of the selected route.
     */
    public void refreshUi() {
        RoutePlannerState routePlannerState = (RoutePlannerState) viewModel.selectedLocation.getValue();
        // Only draws when state exists and either fares are hidden or there is at least one stop;
        // with no stops and fares shown it returns without drawing.
        if (routePlannerState == null || !(routePlannerState.hideFares || routePlannerState.stops.size() != 0)) return;
        FavouriteManager instance = FavouriteManager.getInstance();
        Context context = getContext();
        ImageButton imageButton = closeButton;
        instance.getClass();
        FavouriteManager.updateFavouriteButton(routePlannerState, context, imageButton);
        // onCreateView clears the title, so this fills it once; later calls would otherwise append
        // the stations again.
        if (titleText.getText().equals("")) {
            titleText.append(AppUtils.boldText(routePlannerState.origin.getName()));
            titleText.append(" " + getString(R.string.to) + " ");
            titleText.append(AppUtils.boldText(routePlannerState.destination.getName()));
        }
        // The step text comes from the route state and the current index.
        summaryText.setText(JourneyOverlay.buildStepText(getActivity(), index, routePlannerState));
        tabs.setScrollPosition(index - 1, 1.0f, true);
        // At the last position, for example index 3 with three stops, the right button shows a
        // check mark instead of an arrow.
        if (index == routePlannerState.stops.size()) {
            rightButton.setImageResource(R.drawable.baseline_check_circle_24);
        } else {
            rightButton.setImageResource(R.drawable.baseline_arrow_circle_right_24);
        }
        // At the first step there is nothing to go back to, so the left button is made invisible
        // but still takes up its space.
        if (index == 0) {
            leftButton.setVisibility(View.INVISIBLE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps back one position and stops at 0 instead of wrapping, unlike moveRight.
     */
    public void moveLeft() {
        index--;
        if (index < 0) {
            index = 0;
        }
        Analytics.logEvent("street_map_left_button_tap");
        // The selection hub is told the new step before the card is redrawn.
        MapSelectionHub.getInstance().onItemSelected(index);
        refreshUi();
    }

    /**
     * Advances to the next step, wrapping to the first one after the last.
     */
    public void moveRight() {
        RoutePlannerState routePlannerState = (RoutePlannerState) viewModel.selectedLocation.getValue();
        if (routePlannerState != null) {
            ArrayList stops = routePlannerState.stops;
            if (stops != null) {
                index++;
                // Stepping past the last position wraps around; with three stops, index 3 plus one
                // becomes 0.
                if (index > stops.size()) {
                    index = 0;
                }
                Analytics.logEvent("street_map_right_button_tap");
                MapSelectionHub.getInstance().onItemSelected(index);
                refreshUi();
            }
        }
        Analytics.logEvent("street_map_left_button_tap");
        MapSelectionHub.getInstance().onItemSelected(index);
        refreshUi();
    }

}
