/*
 * Answers the "set home location" prompt that NotificationOptionListener shows when the home
 * option is picked but no home location is saved. Mode 0 (cancel) puts the selection back on the
 * default option; mode 1 opens a favourite-location search. Both then dismiss the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import uk.co.teldera.isubway.ui.HomeLocationFragment;
import uk.co.teldera.isubway.ui.SearchActivity;

public final class HomeLocationDialogListener implements DialogInterface.OnClickListener {

    public final HomeLocationFragment owner;
    public final int mode;

    public HomeLocationDialogListener(HomeLocationFragment homeLocationFragment, int i) {
        this.mode = i;
        this.owner = homeLocationFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HomeLocationFragment homeLocationFragment = this.owner;
        switch (this.mode) {
            case 0:
                homeLocationFragment.defaultOption.setChecked(true);
                // cancel() still dismisses the prompt even though it was built non-cancelable;
                // that flag only blocks back presses and outside touches.
                dialogInterface.cancel();
                return;
            default:
                SearchActivity.SearchType searchType = SearchActivity.SearchType.TYPE_FAVOURITE;
                homeLocationFragment.launchSearch(searchType);
                dialogInterface.cancel();
                return;
        }
    }
}
