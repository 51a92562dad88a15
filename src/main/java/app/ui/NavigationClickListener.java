/*
 * Handles two clicks on the rail boards screen: action 0 sends the owner fragment to the map, and
 * any other action opens an external planner app or offers to get it. If that app is installed it
 * is launched. If it is not, and the remote-config flag tube_mytrains_links_disabled is false, a
 * dialog opens whose two buttons both go to DialogClickListener2 with code 5. If the flag is true,
 * the click does nothing.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import uk.co.teldera.isubway.utils.AppUtils;

import app.remoteconfig.RemoteConfig;

/**
 * An onClickListener implementation for the rail boards navigation action
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final SearchListFragment owner;

    public NavigationClickListener(SearchListFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                SearchListFragment fragment = this.owner;
                fragment.navigateToMap();
                break;
            }
            default: {
                FragmentActivity activity = this.owner.getActivity();
                // getActivity returns null when the fragment is detached, and the click is then
                // ignored.
                if (activity != null) {
                    AppUtils.logDebug("launchMyTrains", "launchMyTrains");
                    String packageName = "com.teldera.railplanner";
                    if (AppUtils.isPackageInstalled(activity, packageName)) {
                        AppUtils.launchExternalAppIntent(activity, packageName, null, null);
                    } else if (!RemoteConfig.getInstance().firebaseConfig.getBoolean("tube_mytrains_links_disabled")) {
                        DialogClickListener2 listener = new DialogClickListener2(activity, 5);
                        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);
                        alertDialogBuilder.setMessage(activity.getString(2131952058));
                        alertDialogBuilder.setPositiveButton(activity.getString(2131952725), listener);
                        alertDialogBuilder.setNegativeButton(activity.getString(2131952286), listener);
                        alertDialogBuilder.create();
                        alertDialogBuilder.show();
                    }
                }
                break;
            }
        }
    }
}
