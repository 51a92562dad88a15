/*
 * Screen where the user picks what the map centres on: a default position, the current location,
 * the saved home, or a chosen station. onCreateView binds the views, fills in the home address and
 * station name, attaches the radio group listener and then calls updateSelectedOption. That method
 * reads the stored map-centre setting and checks the matching option with its summary text.
 * onResume repeats this, so changes made in other screens show when the user returns. Search and
 * permission results go to handler objects that are given this fragment. The progress view model
 * is fetched lazily from the activity's scope.
 */
package uk.co.teldera.isubway.ui;

import app.ui.BaseFragment;
import app.ui.NotificationOptionListener;
import app.ui.PermissionResultCallback;
import app.ui.SearchResultHandler;
import app.ui.SearchToolbarClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.activity.result.ActivityResultLauncher;

import app.bridge.TaggedHolder;
import app.viewmodel.ProgressViewModel;

import androidx.core.content.ContextCompat;

import datasource.LineRepository;

import app.analytics.Analytics;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.utils.AppUtils;

public class HomeLocationFragment extends BaseFragment {
    public View loadingView;
    public TextView locationSummaryText;
    public RadioGroup locationOptions;
    public RadioButton defaultOption;
    public RadioButton currentLocationOption;
    public RadioButton homeOption;
    public RadioButton stationOption;
    public TextView stationNameText;
    /**
     * Holds the code of the last request this fragment launched; launchSearch is the only shown
     * code that assigns it.
     */
    public int requestCode;
    public Boolean isChangePending = Boolean.FALSE;
    public RadioButton pendingOption = null;
    public TextView homeAddressText;
    public ProgressViewModel viewModel;
    /**
     * AndroidX requires registerForActivityResult to be called before the fragment is created,
     * which field initializers guarantee.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultCallback(this));
    public final ActivityResultLauncher searchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SearchResultHandler(this));

    /**
     * Closes the drawer, logs a Search screen view and opens search for the given type, excluding
     * non-tube results and passing 0 for the active-map extra.
     */
    public final void launchSearch(SearchActivity.SearchType type) {
        ((HomeActivity) getActivity()).closeDrawer();

        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
        Analytics.logScreenView(this, "Search");
        searchIntent.putExtra("SEARCH_RESULT_TYPE", type);
        searchIntent.putExtra("INCLUDE_NON_TUBE", false);
        searchIntent.putExtra("SEARCH_ACTIVE_MAP", 0);
        this.requestCode = 3463;
        this.searchLauncher.launch(searchIntent);
    }

    /**
     * Created on first call against the activity, so it is shared with the activity and its other
     * fragments; returns null while detached if no model was made yet.
     */
    public final ProgressViewModel getViewModel() {
        if (this.getActivity() != null && this.viewModel == null) {
            this.viewModel = (ProgressViewModel) new TaggedHolder((ViewModelStoreOwner) getActivity()).createViewModelKey(
                    ProgressViewModel.class);
        }

        return this.viewModel;
    }

    @Override
    public final void navigateToMap() {
        super.navigateToMap();
        ((HomeActivity) getActivity()).showFragment("V0", null, null);

    }

    /**
     * Always navigates to the map as a side effect and reports true.
     */
    @Override
    public final boolean isNavigable() {
        this.navigateToMap();
        return true;
    }

    /**
     * Order matters: currentlocation wins first; home is chosen only if the setting is home and a
     * home location is saved; otherwise station or default. A "home" setting with no saved home
     * falls through, fails the station check, and checks the default option.
     */
    public final void updateSelectedOption() {

        if (FavouriteManager.getInstance().getMapCentreSetting(this.getContext()).equals("currentlocation")) {
            this.currentLocationOption.toggle();
            this.currentLocationOption.setChecked(true);
            this.locationSummaryText.setText(R.string.locationchooser_currentlocation_statement);
        } else if (!FavouriteManager.getInstance().getMapCentreSetting(this.getContext()).equals("home") || (FavouriteLocationManager.getHomeLocation(this.requireContext()) == null)) {
            if (FavouriteManager.getInstance().getMapCentreSetting(this.getContext()).equals("station")) {
                this.stationOption.setChecked(true);
                this.locationSummaryText.setText(R.string.locationchooser_station_statement);

            } else {
                this.defaultOption.setChecked(true);
                this.locationSummaryText.setText(R.string.locationchooser_default_statement);

            }
        } else {
            this.homeOption.setChecked(true);
            this.locationSummaryText.setText(R.string.locationchooser_home_statement);

        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.locationfragment, container, false);

        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new SearchToolbarClickListener(this, 0));
        ((TextView) rootView.findViewById(R.id.pageAbstractText)).setText(this.getString(R.string.locationchooser_pageabstract, this.getString(R.string.locationchooser_pagetitle)));

        this.loadingView = rootView.findViewById(R.id.loadingSpinner);
        this.locationSummaryText = rootView.findViewById(R.id.locationSummaryText);
        this.locationOptions = rootView.findViewById(R.id.locationOptions);

        this.defaultOption = rootView.findViewById(R.id.defaultOption);
        this.currentLocationOption = rootView.findViewById(R.id.currentLocationOption);
        this.homeOption = rootView.findViewById(R.id.homeOption);
        this.stationOption = rootView.findViewById(R.id.stationOption);
        this.stationNameText = rootView.findViewById(R.id.stationNameText);
        this.homeAddressText = rootView.findViewById(R.id.homeAddressText);
        // Without a saved home the text keeps whatever the layout provides.
        if (FavouriteLocationManager.getHomeLocation(this.getContext()) != null) {
            homeAddressText.setText(FavouriteLocationManager.getHomeLocation(this.getContext()).getName());
        }

        // -1 means no station is stored, so the station name is looked up only when a real id
        // exists.
        if (FavouriteManager.getInstance().getMapCentreStation(this.getContext()) != -1) {
            // fails if the progress value has not been set
            ((Integer) getViewModel().getCount().getValue()).getClass();
            stationNameText.setText(LineRepository.getDataManager().getStationDisplayName(this.getContext(), FavouriteManager.getInstance().getMapCentreStation(this.getContext())));
        }

        // The listener is attached before updateSelectedOption, so the initial programmatic check
        // is also reported to it.
        this.locationOptions.setOnCheckedChangeListener(new NotificationOptionListener(this, 0));
        this.updateSelectedOption();


        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reads the settings on each resume, since they may have changed while another screen
        // was showing.
        this.updateSelectedOption();
        if (FavouriteManager.getInstance().getMapCentreStation(this.getContext()) != -1) {
            // fails if the progress value has not been set
            ((Integer) getViewModel().getCount().getValue()).getClass();
            stationNameText.setText(LineRepository.getDataManager().getStationDisplayName(this.getContext(), FavouriteManager.getInstance().getMapCentreStation(this.getContext())));
        } else {
            // Clears any name left from an earlier display once no station is stored.
            stationNameText.setText(null);
        }
        AppUtils.onActivityResumed(this.getActivity());

    }

    /**
     * Asks for the last known location when permission is held; otherwise it requests fine and
     * coarse location permissions through permissionLauncher.
     */
    public final void requestLocation() {
        if (uk.co.teldera.isubway.location.LocationUtils.hasLocationPermission(this.requireContext())) {
            // Continues when the activity is null or at least one of fine and coarse location is
            // granted (0 is PERMISSION_GRANTED).
            if (this.getActivity() == null || !(ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != 0)) {
                // The success listener is bound to the activity's lifecycle and receives the fused
                // provider's last location.
                LocationServices.getFusedLocationProviderClient(this.getActivity()).getLastLocation().addOnSuccessListener(this.getActivity(), new PermissionResultCallback(this));

            }
        } else {
            try {
                // Any exception from launching is printed and swallowed, so no permission prompt
                // or location lookup follows.
                this.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
