/*
 * Routes clicks from the line notification settings screen: action 0 calls the owner's
 * navigateToMap, 1 opens LineStatusFragment, and any other value opens
 * NotificationCustomSettingsFragment.
 */
package app.ui;

import android.view.View;

import uk.co.teldera.isubway.ui.HomeActivity;

// Navigation actions of LineNotificationSettingsFragment
public final class NavClickListener implements View.OnClickListener {
    public final int action;
    public final LineNotificationSettingsFragment owner;

    public NavClickListener(LineNotificationSettingsFragment lineNotificationSettingsFragment, int n) {
        this.action = n;
        this.owner = lineNotificationSettingsFragment;
    }

    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.owner.navigateToMap();
                return;

            case 1:
                // Both fragment switches cast the owner's activity to HomeActivity, so the
                // fragment must be attached to one when the click arrives.
                LineNotificationSettingsFragment t = this.owner;
                ((HomeActivity)t.getActivity()).showFragment("LineStatusFragment", null, null);
                return;

            default:
                t = this.owner;
                ((HomeActivity)t.getActivity()).showFragment("NotificationCustomSettingsFragment", null, null);
        }
    }
}
