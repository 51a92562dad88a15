/*
 * Runs the station search screen. It inflates and checks its layout by hand, wires the search
 * field, clear button and results fragment to a SearchResultsViewModel, and seeds that model's
 * searchType and resultCount from intent extras. Text changes go to SwitchTextWatcher, and changes
 * to the station results are observed by a DispatchListener. SearchFragment is placed in the
 * results container on first creation only. Leaving by the up arrow sets returnedFromSearch on the
 * HomeActivity held in TaggedAdapter.currentActivity, and non-tablet devices close the screen when
 * it resumes in landscape.
 */
package uk.co.teldera.isubway.ui;

import app.analytics.Analytics;
import app.bridge.TaggedHolder;
import app.listeners.DispatchListener;
import app.route2.ClickHandler;
import app.adapter.TaggedAdapter;
import app.tasks.SwitchRunnable;
import app.ui.SwitchTextWatcher;
import app.ui.compat.ActivitySearchBinding;
import app.ui.compat.ViewLookup;
import app.viewmodel.SearchResultsViewModel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;

public class SearchActivity extends AppCompatActivity {

    public SearchResultsViewModel viewModel;

    /** The value the clear button's handler (ClickHandler 9) reads before it closes the screen. */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Arrives as a serializable extra and is saved by ordinal, so reordering the constants changes
     * what a saved ordinal means.
     */
    public enum SearchType {
        TYPE_ROUTE,
        TYPE_STATION_SEARCH,
        TYPE_FAVOURITE,
        TYPE_MAP_CENTER
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131558686, null, false);
        // Id reported if a required child view is missing
        int missingId = 2131362995;
        ImageButton clearButton = (ImageButton) ViewLookup.findChildViewById(2131362995, view);
        if (clearButton != null) {
            missingId = 2131362990;
            EditText searchText = (EditText) ViewLookup.findChildViewById(2131362990, view);
            if (searchText != null) {
                missingId = 2131363017;
                FrameLayout resultsLayout = (FrameLayout) ViewLookup.findChildViewById(2131363017, view);
                if (resultsLayout != null) {
                    missingId = 2131363021;
                    // The toolbar is only checked for presence; it is not kept in the binding.
                    if ((MaterialToolbar) ViewLookup.findChildViewById(2131363021, view) != null) {
                        LinearLayout root = (LinearLayout) view;
                        ActivitySearchBinding binding = new ActivitySearchBinding(root, clearButton, searchText, resultsLayout);
                        setContentView(root);

                        // Must come after setContentView and before the observer and extras below,
                        // because all of them use viewModel.
                        viewModel = (SearchResultsViewModel) new TaggedHolder((ViewModelStoreOwner) this).createViewModelKey(SearchResultsViewModel.class);
                        viewModel.stationResults.observe(this, new DispatchListener(this, 9));
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        }

                        if (getIntent() != null && getIntent().getExtras() != null) {
                            SearchType cachedType = (SearchType) getIntent().getExtras().getSerializable("SEARCH_RESULT_TYPE");
                            if (cachedType != null) {
                                viewModel.searchType.setValue(cachedType);
                            }
                            // Defaults to 0 when the extra is absent.
                            viewModel.resultCount.setValue(getIntent().getExtras().getInt("SEARCH_ACTIVE_MAP", 0));
                        }

                        searchText.setHint(R.string.search_hint);
                        clearButton.setOnClickListener(new ClickHandler(this, 9));

                        // Fetched once here and handed, together with the binding, to the delayed
                        // SwitchRunnable below.
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        // Open software keyboard after slight delay
                        new Handler(Looper.getMainLooper()).postDelayed(new SwitchRunnable(7, imm, binding), 500);
                        searchText.addTextChangedListener(new SwitchTextWatcher(this, 3));

                        SearchFragment resultsFragment = new SearchFragment();

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // After recreation the FragmentManager restores the earlier SearchFragment
                        // itself, so adding it again would stack a second copy. In that case the
                        // new instance goes unused and the empty transaction still commits.
                        if (savedInstanceState == null) {
                            fragmentTransaction.add(resultsLayout.getId(), resultsFragment, null);
                        }
                        fragmentTransaction.commit();
                        return;
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {

            // finish does not return early, so the flag is still set on the home screen. Setting
            // it is skipped when no HomeActivity is recorded.
            finish();
            HomeActivity ymActivity = TaggedAdapter.currentActivity;
            if(ymActivity != null) {
                ymActivity.returnedFromSearch = true;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Close in landscape unless running on a tablet
        if(!AppUtils.isTablet(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // finish does not stop this method, so analytics are still logged and super.onResume
            // still runs.
            finish();
        }

        Analytics.logScreen("Station Search Screen");

        Analytics.logScreenView(this, "Search");

        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The search type is stored as an ordinal under type, which requires searchType to hold a
        // value by this point.
        outState.putInt("type", ((SearchType) viewModel.searchType.getValue()).ordinal());
    }
}
