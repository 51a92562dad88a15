/*
 * Caches the views of a departure row: a summary, an expandable details area with two leg layouts,
 * a request button and a progress bar. RouteClickListener reads and changes detailsLayout,
 * requestButton, progressBar and expandIcon directly. The card, the result layout and the
 * row-level warning icon are looked up into locals and are not kept on the holder.
 */
package app.departures.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import uk.co.teldera.isubway.R;

public final class DepartureViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout detailsLayout, summaryLayout, firstLegLayout, secondLegLayout;
    public final TextView destinationText, durationText, expectedText, timeText, lastUpdatedText, platformText, stopText, lineNameText;
    public final ImageView expandIcon, lineIcon, warningIcon, statusIcon;
    public final LinearProgressIndicator progressBar;
    public final Button requestButton;
    public final View lineView, divider;

    public DepartureViewHolder(final View itemView) {
        super(itemView);
        MaterialCardView cardHolder = itemView.findViewById(R.id.row_card);
        LinearLayout resultLayout = itemView.findViewById(R.id.row_departure_layout);
        // Each lookup runs once per holder; findViewById gives null for an id that is not in the
        // inflated layout.
        statusIcon = itemView.findViewById(R.id.row_departure_status_icon);
        lineView = itemView.findViewById(R.id.row_departure_line_view);
        timeText = itemView.findViewById(R.id.row_departure_time_text);
        ImageView rowWarningIcon = itemView.findViewById(R.id.row_departure_warning_icon);
        destinationText = itemView.findViewById(R.id.row_departure_destination_text);
        lineNameText = itemView.findViewById(R.id.row_departure_line_text);
        platformText = itemView.findViewById(R.id.row_departure_platform_text);
        expectedText = itemView.findViewById(R.id.row_departure_expected_text);
        lineIcon = itemView.findViewById(R.id.row_departure_line_icon);
        durationText = itemView.findViewById(R.id.row_departure_duration_text);
        divider = itemView.findViewById(R.id.row_departure_divider);
        expandIcon = itemView.findViewById(R.id.row_departure_expand_icon);
        progressBar = itemView.findViewById(R.id.row_departure_progress_bar);
        requestButton = itemView.findViewById(R.id.row_departure_request_button);
        // RouteClickListener in mode 1 treats a GONE detailsLayout as collapsed and any other
        // visibility as expanded.
        detailsLayout = itemView.findViewById(R.id.row_departure_details_layout);
        summaryLayout = itemView.findViewById(R.id.row_departure_summary_layout);
        // This field holds the warning icon inside the details area, not the row-level one looked
        // up earlier.
        warningIcon = itemView.findViewById(R.id.row_departure_details_warning_icon);
        firstLegLayout = itemView.findViewById(R.id.row_departure_details_first_leg_layout);
        secondLegLayout = itemView.findViewById(R.id.row_departure_details_second_leg_layout);
        stopText = itemView.findViewById(R.id.row_departure_details_stop_text);
        // The field is bound to the details hint text view.
        lastUpdatedText = itemView.findViewById(R.id.row_departure_details_hint_text);
    }
}
