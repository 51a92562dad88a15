/*
 * Handles button clicks on a dialog shown by StreetMapFragment, with the mode fixed at
 * construction. Mode 0 opens the system location-source settings screen from the fragment; every
 * other mode takes no further action.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final StreetMapFragment owner;
    public final int mode;

    public DialogButtonListener(StreetMapFragment streetMapFragment, int i) {
        this.mode = i;
        this.owner = streetMapFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                float f = StreetMapFragment.routeBoundsPadding;
                StreetMapFragment streetMapFragment = this.owner;
                streetMapFragment.getClass();
                // The action string is Settings.ACTION_LOCATION_SOURCE_SETTINGS, the system screen
                // for turning location services on.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                streetMapFragment.startActivity(intent);
                break;
            default:
                float f2 = StreetMapFragment.routeBoundsPadding;
                StreetMapFragment streetMapFragment2 = this.owner;
                streetMapFragment2.getClass();
                break;
        }
    }
}
