/*
 * Handles clicks on LineStatusFragment controls by a code fixed at construction: 0 goes back, 1
 * opens notification settings, and any other code switches the fragment to tab 1.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import uk.co.teldera.isubway.ui.HomeActivity;

public final class OptionClickListener implements View.OnClickListener {
    public final int action;
    public final LineStatusFragment fragment;

    public OptionClickListener(LineStatusFragment lineStatusFragment, int i) {
        this.action = i;
        this.fragment = lineStatusFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((HomeActivity) this.fragment.getActivity()).onBackPressed();
                return;
            case 1:
                LineStatusFragment lineStatusFragment = this.fragment;
                Bundle bundle = new Bundle();
                // from_settings is false here, which sets this entry point apart from the settings
                // screen, where the same fragment is opened with true.
                bundle.putBoolean("from_settings", false);
                ((HomeActivity) lineStatusFragment.getActivity()).showFragment("NotificationSettings", bundle, null);
                return;
            default:
                this.fragment.selectTab(1);
                return;
        }
    }
}
