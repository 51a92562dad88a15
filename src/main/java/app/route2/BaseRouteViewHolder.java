/*
 * Abstract shared supertype for several route row holders; it adds nothing beyond passing the item
 * view to RecyclerView.ViewHolder.
 */
package app.route2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class for route-based ViewHolders.
 */
public abstract class BaseRouteViewHolder extends RecyclerView.ViewHolder {
    public BaseRouteViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
