/*
 * Looks up the header and arrival parts of the arrival row layout once per holder, so that
 * ArrivalAdapter can toggle and fill them on each bind.
 */
package app.departures.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;

public final class ArrivalViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout arrivalLayout;
    public final TextView destinationText, statusText, timeText, locationText, headerText;
    public final ImageView lineIcon, warningIcon;
    public final LinearLayout headerLayout;

    /**
     * findViewById returns null for an id that is not in the inflated layout, so each of these ids
     * must exist in row_arrival_view.
     */
    public ArrivalViewHolder(@NonNull View itemView) {
        super(itemView);
        headerLayout = itemView.findViewById(R.id.arrival_header_layout);
        headerText = itemView.findViewById(R.id.arrival_header_text);
        arrivalLayout = itemView.findViewById(R.id.arrival_layout);
        lineIcon = itemView.findViewById(R.id.arrival_line_icon);
        destinationText = itemView.findViewById(R.id.arrival_destination_text);
        locationText = itemView.findViewById(R.id.arrival_location_text);
        statusText = itemView.findViewById(R.id.arrival_status_text);
        warningIcon = itemView.findViewById(R.id.arrival_warning_icon);
        timeText = itemView.findViewById(R.id.arrival_time_text);
    }
}
