/*
 * Performs one of two actions for a LineStatusFragment, picked by the code given at construction:
 * code 0 shows an alert built from the fragment's arguments, and any other code asks the hosting
 * HomeActivity to select a menu item.
 */
package app.ui;

import android.os.BaseBundle;

import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class DelayedActionRunnable implements Runnable {
    public final int action;
    public final LineStatusFragment fragment;

    public DelayedActionRunnable(LineStatusFragment lineStatusFragment, int i) {
        this.action = i;
        this.fragment = lineStatusFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                LineStatusFragment lineStatusFragment = this.fragment;
                BaseBundle arguments = lineStatusFragment.getArguments();
                // Both mxd_title and mxd_body must be present. If either is missing, or the
                // fragment is no longer attached to an activity, nothing is shown.
                if (arguments != null && arguments.getString("mxd_title") != null && arguments.getString("mxd_body") != null) {
                    String string = arguments.getString("mxd_title");
                    String string2 = arguments.getString("mxd_body");
                    if (lineStatusFragment.getActivity() != null) {
                        AppUtils.buildAlertDialog(lineStatusFragment.getActivity(), string, string2).create().show();
                        return;
                    }
                    return;
                }
                return;
            default:
                LineStatusFragment lineStatusFragment2 = this.fragment;
                // If the fragment is detached or its host is not a HomeActivity, this throws. The
                // exception is printed and swallowed.
                try {
                    ((HomeActivity) lineStatusFragment2.getActivity()).selectMenuItem(2131362272);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
