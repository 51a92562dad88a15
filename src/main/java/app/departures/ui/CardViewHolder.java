/*
 * Holds a card row's icon and label views for a RecyclerView adapter; they are found once at
 * construction, so binding code can set them without repeated lookups.
 */
package app.departures.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import uk.co.teldera.isubway.R;

public final class CardViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView label;

    public CardViewHolder( View view ) {
        super( view );

        MaterialCardView card = view.findViewById( R.id.card );
        icon = view.findViewById( 2131363130 );
        label = view.findViewById( 2131363131 );
    }
}
