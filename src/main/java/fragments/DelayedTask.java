/*
 * A Runnable that a route-planner fragment posts with a mode number. When it runs, it first checks
 * that the fragment still has an activity and a view. It then acts on that fragment's fields: the
 * search view model's station result, the saved arguments, or the destination input.
 */
package fragments;

import android.os.Bundle;

import app.ui.FragmentCallback;

import uk.co.teldera.isubway.ui.RoutePlannerFragment;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Work the route planner posts to run a little later. Mode 0 puts the picked location into the
 * field being edited (the retry after a current location outside the network), mode 1 shows, once, the alert that came with
 * the planner's arguments (mxd_title and mxd_body, from a notification or deep link); mode 2, after
 * the start was set from a station, moves the focus to the destination field.
 */
public final class DelayedTask implements Runnable {
    public final RoutePlannerFragment fragment;
    public final int mode;

    public DelayedTask(RoutePlannerFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The posted task may run after the fragment was detached or its view destroyed. Every
        // mode touches views, so it then does nothing.
        if (fragment.getActivity() == null || fragment.getView() == null) {
            return;
        }
        if (mode == 0) {
            // Hands the stationResult value held at this moment to a FragmentCallback of kind 1.
            // LiveData gives null if no value was ever set.
            new FragmentCallback(fragment, 1).onChanged(fragment.searchViewModel.stationResult.getValue());
        } else if (mode == 1) {
            Bundle args = fragment.savedArguments;
            if (args != null && args.getString("mxd_title") != null && args.getString("mxd_body") != null) {
                AppUtils.buildAlertDialog(fragment.getActivity(), args.getString("mxd_title"), args.getString("mxd_body")).create().show();
                // Removing both keys keeps the alert from showing a second time if this mode runs
                // again with the same arguments.
                args.remove("mxd_title");
                args.remove("mxd_body");
            }
        } else if (fragment.endLocation == null) {
            fragment.endLocationInput.requestFocus();
        }
    }
}
