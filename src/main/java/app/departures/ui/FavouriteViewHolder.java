/*
 * Row holder whose views field is filled by FavouriteRoutesAdapter.onCreateViewHolder right after
 * it is built.
 */
package app.departures.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import databinding.FavouriteRowViews;

public final class FavouriteViewHolder extends RecyclerView.ViewHolder {
    public FavouriteRowViews views;

    public FavouriteViewHolder(View itemView) {
        super(itemView);
    }
}
