/*
 * Handles a tap on a journey result row. It labels the chosen result as offline or online with a
 * one-based rank, increments a stored selection count, and logs an analytics event and Crashlytics
 * keys. It then copies the result and the fragment's result lists into the shared search view
 * model and asks the home activity to show the result detail screen. The adapter creates a new
 * listener on every bind, capturing the row's position at that moment.
 */
package app.route2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.analytics.Analytics;
import app.ui.RoutePlannerResultsFragment;
import app.viewmodel.SearchViewModel;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class ResultClickListener implements View.OnClickListener {
    public final RouteResultsAdapter adapter;
    public final RoutePlannerState result;
    public final int position;

    public ResultClickListener(RouteResultsAdapter adapter, RoutePlannerState result, int position) {
        this.adapter = adapter;
        this.result = result;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        RouteResultsAdapter adp = this.adapter;

        String type;


        // Online ranks are counted after the offline block, because offline rows come first in the
        // adapter's items. With 3 offline results, position 4 gives 4+1-3 = "online_2", while
        // offline position 2 gives "offline_3".
        if (this.result.hideFares) {
            type = "offline_" + (position + 1);
        } else {
            type = "online_" + (position + 1 - adp.offlineResults.size());
        }
        Context context = adp.context;
        if (context != null) {
            SharedPreferences preferences = adp.context.getSharedPreferences("JourneyPlanPreferences", Context.MODE_PRIVATE);
            // The count is read from JourneyPlanPreferences with a default of 0, incremented, and
            // handed to AppUtils.setJourneySelectCount. The incremented local value is what gets
            // logged.
            int selectCount = preferences.getInt("SelectCount", 0);
            selectCount += 1;
            AppUtils.setJourneySelectCount(adp.context, selectCount);
            // ResultTime is read from the same preferences file and passed unchanged into the
            // event as result_time.
            preferences = adp.context.getSharedPreferences("JourneyPlanPreferences", Context.MODE_PRIVATE);
            String resultTime = preferences.getString("ResultTime", "");
            Bundle bundle = new Bundle();
            bundle.putString("result_time", resultTime);
            bundle.putInt("select", selectCount);
            bundle.putString("selected_result", type);
            Analytics.logEventWithParams(bundle, "JourneyPlan_Result_Select");

            FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
            a.setCustomKey("selectedRouteType", type);
            a.setCustomKey("selectedRoutePosition", this.position);
        }

        RoutePlannerResultsFragment planner = adp.planner;
        if (planner != null) {

            // The selected result and the fragment's three result lists are placed in the shared
            // view model before the detail fragment is requested, so that screen can read them
            // from there. The alternative, online and multi-modal lists go into
            // destinationResults, originResults and history respectively.
            planner.journeyPlanViewModel.selectedLocation.setValue(this.result);
            SearchViewModel viewModel = planner.journeyPlanViewModel;
            viewModel.destinationResults = planner.alternativeResults;
            viewModel.originResults = planner.onlineResults;
            viewModel.history = planner.multiModalResults;
            FirebaseCrashlytics crashLytics = FirebaseCrashlytics.getInstance();
            crashLytics.setCustomKey("selectedRouteOffline", this.result.hideFares);
            crashLytics.setCustomKey("selectedRouteMultiModal", this.result.timeOnly);
            // The fragment must be hosted by a HomeActivity, otherwise this cast throws
            // ClassCastException.
            HomeActivity h = (HomeActivity) planner.getActivity();
            h.showFragment("RoutePlannerResultFragment", null, null);
            // Only adapter position 0 logs this extra event. Position 0 is the first item overall,
            // which is an offline result whenever any offline results are listed.
            if (position == 0) {

                Analytics.logEvent("RouteSummaryFirstLiveSelected");

            }
        }
    }
}
