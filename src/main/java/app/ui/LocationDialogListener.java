/*
 * Reads the dialog's two fields as latitude and longitude, stores them as a two-element array in
 * AppUtils.cachedCoordinates and confirms with a toast. Both values are parsed inside one try, so
 * the array is replaced only when both of them parse.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import uk.co.teldera.isubway.utils.AppUtils;

/**
 * An OnClickListener for a location dialog that stores the entered coordinates as the current location
 */
public final class LocationDialogListener implements DialogInterface.OnClickListener {
    public final EditText latitudeField;
    public final DebugInfoFragment fragment;
    public final EditText longitudeField;

    public LocationDialogListener(DebugInfoFragment fragment, EditText latitudeField, EditText longitudeField) {
        this.fragment = fragment;
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DebugInfoFragment fragment = this.fragment;
        fragment.getClass();
        // Empty or non-numeric text keeps the earlier location and says so. The values are not
        // range-checked.
        String latText = this.latitudeField.getText().toString();
        String lngText = longitudeField.getText().toString();
        try {
            // Double.parseDouble trims surrounding spaces and accepts forms such as "1e1"; if
            // either parse throws, the assignment never happens.
            AppUtils.cachedCoordinates = new double[]{Double.parseDouble(latText), Double.parseDouble(lngText)};
        } catch (NumberFormatException e) {
            // For example, "abc" and "0.1" give the toast "abc,0.1 is not a location".
            Toast.makeText(fragment.getContext(), latText + "," + lngText + " is not a location", Toast.LENGTH_SHORT).show();
            return;
        }
        double[] cachedCoordinates = AppUtils.cachedCoordinates;
        // For example, "51.5" and "-0.12" give "51.5,-0.12 set to current location".
        String coordinatesMessage = cachedCoordinates[0] + "," + cachedCoordinates[1] + " set to current location";
        Toast.makeText(fragment.getContext(), coordinatesMessage, Toast.LENGTH_SHORT).show();
    }
}
