/*
 * Handles the two buttons of the station map screen. Mode 0 opens walking directions from the
 * current location to the station's coordinates through a Google Maps web URL, and shows a short
 * toast when no app can handle that view intent. Any other mode goes back through the fragment's
 * navigateToMap.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import uk.co.teldera.isubway.R;

public final class StationNavClickListener implements View.OnClickListener {

    public final int mode;
    public final StationMapFragment fragment;

    public StationNavClickListener(StationMapFragment self, int mode) {
        this.fragment = self;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                Locale current = Locale.getDefault();

                // Doubles are joined with Java's locale-independent toString, so a station at 51.5
                // and -0.12 gives daddr=51.5,-0.12 on any device locale.
                Uri gmmIntentUri =
                        Uri.parse("https://maps.google.com/maps?saddr=Current+Location&daddr="
                                + fragment.station.latitude
                                + ","
                                + fragment.station.longitude
                                + "&directionsmode=walking&dirflg=w");

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                // resolveActivity returns null when no installed app handles the intent, which
                // leads to the toast instead of a failed start.
                if (mapIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    fragment.startActivity(mapIntent);
                } else {
                    Toast.makeText(fragment.getContext(), fragment.getString(R.string.no_gmaps), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                fragment.navigateToMap();
                break;
            }
        }
    }
}
