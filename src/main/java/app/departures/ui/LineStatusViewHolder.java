/*
 * Caches every view a line-status row binds: the line icon and name, the status text and bell
 * icon, the period, the expandable details and message, the card and the chevron. The click
 * listeners toggle detailsText and chevron together and swap the statusIcon drawable, so these
 * fields are how they reach the row.
 */
package app.departures.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import uk.co.teldera.isubway.R;

public final class LineStatusViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final View rowView;
    public final TextView name;
    public final TextView statusText;
    public final ImageView statusIcon;
    public final TextView periodText;
    public final LinearLayout expandLayout;
    public final TextView detailsText;
    public final TextView messageText;
    public final MaterialCardView card;
    public final ImageView chevron;

    public LineStatusViewHolder( View view ) {
        super( view );

        icon = view.findViewById(R.id.iv);
        rowView = view.findViewById( R.id.row_view );

        LinearLayout line_status_layout = view.findViewById(R.id.line_status_row);
        name = view.findViewById(R.id.txt_line);
        statusText = view.findViewById(2131362557);

        LinearLayout line_status_expand_layout = view.findViewById(R.id.line_status_expand_row);
        expandLayout = view.findViewById(R.id.bottomLayout);
        statusIcon = view.findViewById(R.id.iv_notification);
        periodText = view.findViewById(R.id.period);
        // The visibility of detailsText doubles as the row's expanded state for the row click
        // listener.
        detailsText = view.findViewById(R.id.detail);
        card = view.findViewById( R.id.row_layout );
        chevron = view.findViewById( R.id.chevron );
        messageText = view.findViewById( R.id.msg );
    }
}
