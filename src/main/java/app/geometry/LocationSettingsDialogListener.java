/*
 * Handles a map dialog button: action 0 opens the system location settings screen, any other
 * action does nothing more, and both clear the fragment's locationEnabled flag.
 */
package app.geometry;

import android.content.DialogInterface;
import android.content.Intent;

public final class LocationSettingsDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MapFragment fragment;

    public LocationSettingsDialogListener(MapFragment mapFragment, int i) {
        this.action = i;
        this.fragment = mapFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        MapFragment mapFragment = this.fragment;
        // The which-button argument i is ignored, so the branch depends on action alone.
        switch (i2) {
            case 0:
                mapFragment.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                mapFragment.locationEnabled = false;
                return;
            default:
                mapFragment.locationEnabled = false;
                return;
        }
    }
}
