/*
 * Shows the option rows for a single station and keeps two of them in step with the station's home
 * and work favourite state. onCreateView takes the station id from the arguments, builds the row
 * set from the station's data, and gives each row a click listener with a numeric code. It then
 * observes the activity-level query view model and fills the favourite and alert rows through
 * refreshStatusViews. The station id is saved under "station_id", and onStart hands phones in
 * landscape over to a map fragment.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.HashMap;
import java.util.Map;

import app.analytics.Analytics;
import app.bridge.TaggedHolder;
import app.listeners.DispatchListener;
import app.viewmodel.QueryViewModel;
import datasource.LineRepository;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public class StationInfoFragment2 extends RefreshableFragment {
    /**
     * Static, so every instance shares it; it keeps its last value when the arguments carry no
     * "active-map".
     */
    public static int activeMap;
    public TextView alertText;
    public ImageView alertIcon;
    public RelativeLayout favouriteRow;
    public TextView favouriteText;
    public ImageView favouriteIcon;
    public AlertDialog dialog;
    public SubwayDataManager dataManager;
    /**
     * Starting at zero lets the first isClickAllowed call pass once the device has been up for
     * more than one second.
     */
    public long lastClickTime = 0L;
    /**
     * navigateToMap dereferences this, so it must be assigned before that call.
     */
    public StationInfoHoldFragment navigator;
    public int stationId;
    public String stationName;
    public boolean shouldOpenArrivalBoard = false;
    /** The station status once it has arrived (see DispatchListener). */
    public String stationStatusResponse;
    public final FacilitiesAdapter facilitiesAdapter = new FacilitiesAdapter();
    /**
     * Built in onCreateView and passed to both favourite lookups in refreshStatusViews.
     */
    public StationSearchResult searchResult;
    /**
     * Obtained with the activity as store owner, so its query is observed again each time the view
     * is recreated.
     */
    public QueryViewModel viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        Bundle bundle = savedInstanceState;
        if(bundle != null) {
            // The saved key "station_id" differs from the argument key "station-id"; when
            // arguments exist, onCreateView overwrites this value.
            stationId = savedInstanceState.getInt("station_id");
        }

        TaggedHolder vmp = new TaggedHolder((ViewModelStoreOwner) getActivity());
        viewModel = vmp.createViewModelKey(QueryViewModel.class);

        super.onCreate(savedInstanceState);

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other menu owners added, so this screen shows only what
        // the parent class adds.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_info_rows, container, false);
        Bundle extras = getArguments();
        if (extras != null) {
            this.stationId = extras.getInt("station-id");
            activeMap = extras.getInt("active-map", activeMap);
            this.shouldOpenArrivalBoard = extras.getBoolean("show-departures");
        }
        this.dataManager = LineRepository.getDataManager();
        // The id is narrowed to short, so ids above 32767 wrap: 40000 becomes -25536.
        this.searchResult = new StationSearchResult(
                LineRepository.getDataManager().getStationDisplayName(getContext(), this.stationId),
                (short) this.stationId,
                SearchableLocation.Type.STATION);
        ScrollView sv = view.findViewById(R.id.stationInfoContainer);
        LinearLayout btnContainer = sv.findViewById(R.id.stationOptionsContainer);
        this.favouriteRow = btnContainer.findViewById(R.id.favouriteRow);
        RelativeLayout accessibleRow = btnContainer.findViewById(R.id.accessibilityRow);
        RelativeLayout mapRow = btnContainer.findViewById(R.id.mapRow);
        RelativeLayout directionsRow = btnContainer.findViewById(R.id.directionsRow);
        // Both rows start hidden and are shown again only in the branches that wire them.
        accessibleRow.setVisibility(View.GONE);
        mapRow.setVisibility(View.GONE);
        LinearLayout btnHome = btnContainer.findViewById(R.id.home_station_row);
        this.favouriteText = btnHome.findViewById(R.id.textView40);
        this.favouriteIcon = btnHome.findViewById(R.id.imageView48);
        LinearLayout btnWork = btnContainer.findViewById(R.id.work_station_row);
        this.alertText = btnWork.findViewById(R.id.text_alert);
        this.alertIcon = btnWork.findViewById(R.id.icon_alert);
        LineDetails st = this.dataManager.getStation(this.stationId);
        // Stations with weekendService wire only the favourite and directions rows (codes 2 and
        // 3); the accessibility and map rows stay in the layout but hidden.
        if (st.weekendService) {
            this.favouriteRow.setOnClickListener(new StationClickListener(this, 2));
            directionsRow.setOnClickListener(new StationClickListener(this, 3));
        } else {
            btnContainer.removeView(this.favouriteRow);
            // A position of exactly 0,0 counts as no location, so directions and map are removed
            // rather than wired.
            if (st.longitude == 0.0d && st.latitude == 0.0d) {
                btnContainer.removeView(directionsRow);
                btnContainer.removeView(mapRow);
            } else {
                directionsRow.setOnClickListener(new StationClickListener(this, 3));
                mapRow.setOnClickListener(new StationClickListener(this, 4));
                mapRow.setVisibility(View.VISIBLE);
            }
            if (st.accessible) {
                accessibleRow.setVisibility(View.VISIBLE);
                accessibleRow.setOnClickListener(new StationButtonClickListener(this, 0));
            } else {
                btnContainer.removeView(accessibleRow);
            }
        }
        // The home and work rows show favourite state, so they are active only for weekendService
        // stations.
        if (st.weekendService) {
            btnHome.setOnClickListener(new StationClickListener(this, 0));
            btnWork.setOnClickListener(new StationClickListener(this, 1));
        } else {
            btnHome.setVisibility(View.GONE);
            btnWork.setVisibility(View.GONE);
        }
        // Tying the observer to the view lifecycle stops updates once the view is destroyed.
        DispatchListener dl = new DispatchListener(this, 12);
        viewModel.query.observe(getViewLifecycleOwner(), dl);
        // Must run after favouriteText, favouriteIcon, alertText and alertIcon are assigned above,
        // since refreshStatusViews writes to them.
        refreshStatusViews();
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismiss errors are caught and printed so that destruction finishes.
        Dialog activeDialog = this.dialog;
        if (activeDialog != null) {
            try {
                activeDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Resumes through the parent's onResumeWithFlag with true.
        onResumeWithFlag(true);
        if (getContext() != null) {
            Map<String, String> params = new HashMap<>();
            // The analytics event records the station's display name, and is skipped while no
            // context is attached.
            params.put("station_name", this.dataManager.getStationDisplayName(getContext(), this.stationId));
            Analytics.logEvent("Station Information Content", params);
        }
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.app_name));
        }
        getContext();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("station_id", this.stationId);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Orientation value 2 is landscape: tablets and non-landscape screens keep this fragment,
        // while landscape phones switch to "MXMapFragment" through HomeActivity.
        if (AppUtils.isTablet(getActivity()) || getResources().getConfiguration().orientation != 2) {
            SubwayDataManager subwayDataManager = this.dataManager;
            // The data manager is fetched again only if one was already set.
            if (subwayDataManager != null) {
                this.dataManager = LineRepository.getDataManager();
            }
        } else {
            ((HomeActivity) getActivity()).showFragment("MXMapFragment", null, null);
        }
    }

    @Override
    public final void navigateToMap() {
        // Logs under the tag "StationInfoFragment" before delegating to the navigator.
        AppUtils.logError("StationInfoFragment", "onBackPressed");
        this.navigator.navigateToMap();
    }

    /** Debounces clicks: returns false when called again within one second. */
    public final boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // With lastClickTime 5000, a call at 5600 gives 600 and returns false without updating the
        // time; a call at 6100 passes.
        if (now - this.lastClickTime < 1000) {
            return false;
        }
        // The clock is read a second time, so the stored time can be slightly later than the value
        // just compared.
        this.lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public final void refreshStatusViews() {
        if (getContext() != null) {
            // The home flag drives the favourite row and the work flag drives the alert row.
            boolean isHome = FavouriteLocationManager.isFavourite(this.searchResult, FavouriteManager.homeKey, getContext());
            boolean isWork = FavouriteLocationManager.isFavourite(this.searchResult, FavouriteManager.workKey, getContext());
            // With no context attached, neither row is updated and the views keep their previous
            // text and icons.
            if (isHome) {
                this.favouriteText.setText(R.string.favourite_state_set);
                this.favouriteIcon.setImageResource(R.drawable.ic_setting_favourite_set);
            } else {
                this.favouriteText.setText(R.string.set_favourite);
                this.favouriteIcon.setImageResource(R.drawable.ic_setting_favourite);
            }
            if (isWork) {
                this.alertText.setText(R.string.alert_state_set);
                this.alertIcon.setImageResource(R.drawable.ic_alerts_on);
            } else {
                this.alertText.setText(R.string.alert_state_off);
                this.alertIcon.setImageResource(R.drawable.ic_alerts_off);
            }
        }
    }
}
