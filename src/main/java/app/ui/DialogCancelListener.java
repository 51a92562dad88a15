/*
 * Reacts to a dialog being cancelled. Mode 0 expects a StreetMapFragment owner and changes
 * nothing; any other mode expects a MapFragment and clears its locationEnabled flag.
 */
package app.ui;

import android.content.DialogInterface;

import app.geometry.MapFragment;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final BaseFragment owner;
    public final int mode;

    public DialogCancelListener(BaseFragment baseFragment, int i) {
        this.mode = i;
        this.owner = baseFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                float f = StreetMapFragment.routeBoundsPadding;
                ((StreetMapFragment) this.owner).getClass();
                return;
            default:
                ((MapFragment) this.owner).locationEnabled = false;
                return;
        }
    }
}
