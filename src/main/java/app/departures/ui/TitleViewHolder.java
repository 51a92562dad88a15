/*
 * Caches the single label text view of a title row, found once when the holder is created.
 */
package app.departures.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;

    public TitleViewHolder( View view ) {
        super( view );

        label = view.findViewById( 2131362674 );
    }
}
