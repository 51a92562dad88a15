/*
 * Caches an info row's view, its root view, a label and a badge so an adapter can bind them;
 * rootView is taken once, at construction, so it reflects the view hierarchy at that moment.
 */
package app.departures.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;

public final class InfoViewHolder extends RecyclerView.ViewHolder {

    public final View view;
    public final View rootView;

    public final TextView label;
    public final ImageView badge;

    public InfoViewHolder( View view ) {
        super( view );
        this.view = view;
        rootView = view.getRootView();

        label = view.findViewById( 2131362200 );
        badge = view.findViewById( R.id.badge );
    }
}
