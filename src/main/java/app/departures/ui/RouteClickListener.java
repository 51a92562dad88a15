/*
 * Handles clicks on departure rows in one of two modes, fixed by the constructor used. Mode 0
 * marks the row as selected, disables the request button and shows progress. It then either asks
 * the fragment for departures for this line and position when the network is up, or redraws the
 * fragment's adapter when it is not. Mode 1 toggles the details area: from collapsed it runs the
 * same request flow but leaves the button enabled; from expanded it clears the selection, hides
 * the details and the button, and sets the collapse icon.
 */
package app.departures.ui;

import androidx.core.content.ContextCompat;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.ui.DepartureBoardsFragment;
import uk.co.teldera.isubway.utils.AppUtils;

public final class RouteClickListener implements View.OnClickListener {
    public final int position;
    public final DepartureAdapter adapter;
    public final DepartureViewHolder holder;
    public final Line line;
    // Selects which click behaviour onClick runs
    public final int mode;

    /**
     * The two constructors differ only in the order of the int and holder parameters, and that
     * order alone decides the mode.
     */
    public RouteClickListener(DepartureAdapter adapter, int position, DepartureViewHolder holder, Line line) {
        this.mode = 0;
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.line = line;
    }

    public RouteClickListener(DepartureAdapter departureAdapter, DepartureViewHolder departureViewHolder, int selectedPosition, Line line) {
        this.mode = 1;
        this.adapter = departureAdapter;
        this.holder = departureViewHolder;
        this.position = selectedPosition;
        this.line = line;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                adapter.selectedPosition = position;
                // A disabled button fires no further clicks, so repeat taps do not start more
                // requests.
                holder.requestButton.setEnabled(false);
                holder.progressBar.setVisibility(View.VISIBLE);
                DepartureBoardsFragment boardsFragment = adapter.boardsFragment;
                if (AppUtils.isNetworkConnected(boardsFragment.requireContext())) {
                    // The request type, line and position are stored on the fragment before
                    // requestDepartures is called.
                    boardsFragment.requestType = DepartureBoardsFragment.RequestType.DEPARTURE;
                    boardsFragment.selectedLine = line;
                    boardsFragment.selectedPosition = position;
                    boardsFragment.requestDepartures();
                } else {
                    // Without a network no request is made; the fragment's adapter, when it has
                    // one, redraws all rows instead.
                    RecyclerView.Adapter departureAdapter = boardsFragment.adapter;
                    if (departureAdapter != null) {
                        departureAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // Also reached by any mode other than 0, although the constructors only ever set 0 or
            // 1.
            default: {
                if (holder.detailsLayout.getVisibility() == View.GONE) {
                    adapter.selectedPosition = position;
                    holder.progressBar.setVisibility(View.VISIBLE);
                    DepartureBoardsFragment boardsFragment = adapter.boardsFragment;
                    if (AppUtils.isNetworkConnected(boardsFragment.requireContext())) {
                        boardsFragment.requestType = DepartureBoardsFragment.RequestType.DEPARTURE;
                        boardsFragment.selectedLine = line;
                        boardsFragment.selectedPosition = position;
                        boardsFragment.requestDepartures();
                    } else {
                        RecyclerView.Adapter departureAdapter = boardsFragment.adapter;
                        if (departureAdapter != null) {
                            departureAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // -1 clears the adapter's selection, so no row counts as selected after a
                    // collapse.
                    adapter.selectedPosition = -1;
                    holder.detailsLayout.setVisibility(View.GONE);
                    holder.requestButton.setVisibility(View.GONE);
                    Drawable drawable = ContextCompat.getDrawable(adapter.context, R.drawable.icon_collapse);
                    holder.expandIcon.setImageDrawable(drawable);
                }
            }
        }
    }
}
