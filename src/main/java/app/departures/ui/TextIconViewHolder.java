/*
 * Caches a row's title text and icon image, found once in the inflated view, so an adapter can
 * bind both without repeated lookups.
 */
package app.departures.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;

public final class TextIconViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView icon;

    public TextIconViewHolder( View view ) {
        super( view );

        title = view.findViewById( R.id.title );
        icon = view.findViewById( 2131362565 );
    }
}
