/*
 * Reorders favourite routes while the user drags by swapping items directly in the fragment's
 * adapter list. The whole list is then saved through FavouriteManager once the drag settles. The
 * list is the adapter's own, so each swap is paired with a move notification to keep the rows and
 * the data in step.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.ui.FavouriteRoutesFragment;

/**
 * Drag to reorder the favourite routes while editing: a row dragged up or down swaps places with
 * its neighbours, and the new order is saved when the row is dropped.
 */
public final class RouteAlternativesAdapter extends ItemTouchHelper.SimpleCallback {
    public final FavouriteRoutesFragment fragment;

    public RouteAlternativesAdapter(FavouriteRoutesFragment fragment) {
        // Drag is allowed up and down only. The swipe flags are 0, so rows cannot be swiped away
        // and onSwiped is not called.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.fragment = fragment;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        // A position of -1 (RecyclerView.NO_POSITION) means a holder is being laid out or removed;
        // the move is refused rather than swapping with a bad index.
        if (from < 0 || to < 0) {
            return false;
        }
        // Each onMove covers one step between neighbours, so a long drag becomes a chain of
        // adjacent swaps: moving row 0 to row 2 swaps 0 with 1, then 1 with 2.
        Collections.swap(fragment.routesAdapter.items, from, to);
        fragment.routesAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView also runs when a drag ends with no move, so the list is saved on every drop
        // even when it is unchanged.
        FavouriteManager.saveFavourites(fragment.routesAdapter.items, fragment.getContext());
    }
}
