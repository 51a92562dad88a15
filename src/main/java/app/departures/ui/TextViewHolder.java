/*
 * Caches the single title text view of a text-only row so an adapter can bind it.
 */
package app.departures.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;

    public TextViewHolder( View view ) {
        super( view );

        title = view.findViewById( 2131362570 );
    }
}
