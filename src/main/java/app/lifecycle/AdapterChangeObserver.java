/*
 * Registered on an inner adapter, it turns every change event into a full refresh of target, the
 * adapter that wraps it.
 */
package app.lifecycle;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes changes of a wrapped adapter's items on to the adapter that wraps it (kind 1: the route
 * results' HeaderAdapter), which redraws its whole list, as its section headers move with them.
 */
public final class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {
    public final Object target;
    public final int kind;

    /**
     * target must be a RecyclerView.Adapter. It is cast on every change, so any other object fails
     * at the first change rather than here.
     */
    public AdapterChangeObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged() {
        ((RecyclerView.Adapter) target).notifyDataSetChanged();
    }

    /**
     * Range events are not passed on with their positions, which belong to the inner adapter and
     * leave out the outer list's headers. Each one becomes a full refresh instead.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }
}
