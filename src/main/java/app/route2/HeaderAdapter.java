/*
 * Wraps a RecyclerView adapter of route results and inserts section header rows into its list,
 * keyed by adapter position. buildHeaders fills the header map from section counts and flags. Each
 * position query checks that map first: header positions are served here with view type 0 and a
 * header layout. Any other position is shifted down by the number of headers before it and passed
 * to the wrapped adapter. The wrapped adapter gets this object as its listener, and a shared
 * static view model decides whether accessible-search titles and a chip appear.
 */
package app.route2;

import app.ui.RoutePlannerResultsFragment;
import app.viewmodel.SearchViewModel;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView.Adapter;

public final class HeaderAdapter extends Adapter {
    public final RoutePlannerResultsFragment callback;
    public final app.route2.RouteResultsAdapter contentAdapter;
    public final androidx.fragment.app.FragmentActivity context;
    /**
     * Header rows keyed by adapter position; buildHeaders stores each value as a TaggedValue whose
     * code equals its key, which toContentPosition relies on when it compares codes with
     * positions.
     */
    public final SparseArray headers;
    /**
     * When false, getItemCount reports zero, which hides the content rows as well as the headers.
     */
    public boolean headersVisible;
    /**
     * Static, so each new instance overwrites it and every instance reads the view model passed to
     * the most recent constructor.
     */
    public static SearchViewModel stateHolder;

    public HeaderAdapter(androidx.fragment.app.FragmentActivity context, app.route2.RouteResultsAdapter contentAdapter, RoutePlannerResultsFragment callback, SearchViewModel stateHolder) {
        

        this.headersVisible = true;
        this.headers = new SparseArray();
        this.contentAdapter = contentAdapter;
        this.context = context;
        contentAdapter.listener = this;
        this.callback = callback;
        HeaderAdapter.stateHolder = stateHolder;
        contentAdapter.registerAdapterDataObserver(new app.lifecycle.AdapterChangeObserver(this, 1));
    }

    // Maps a position in this adapter to the wrapped adapter's position, or -1 for a header.
    public final int toContentPosition(int position) {
        int offset = 0;
        if (this.headers.get(position) == null) {
            // Counts the headers whose code is at or below the position; SparseArray.valueAt walks
            // keys in ascending order, so the loop can stop at the first header past the position.
            // Example: with headers at 0 and 4, position 2 maps to 1 and position 5 maps to 3.
            for (int i = 0; i < this.headers.size() && ((TaggedValue) this.headers.valueAt(i)).code <= position; i++) {
                offset--;
            }
            return position + offset;
        }
        return -1;
    }

    /**
     * Rebuilds the header map from scratch; index counts the headers already placed, so each
     * header's position is the item counts before it plus index. Example with multiModalCount 3,
     * offlineCount 2 and showMultiModalHeaders true: headers land at 0, 4, 5, 8 and 9, and content
     * sits at 1 to 3 and 6 to 7.
     */
    public final void buildHeaders(int multiModalCount, boolean showMultiModalHeaders, int offlineCount, boolean showOfflineHearders, int disruptionActionCount, boolean showDisruptionActionHeader, int liveHeaderCount) {
        this.headers.clear();
        int index = 0;

        if (multiModalCount > 0) {
            String title = this.context.getString(2131952328);

            // Accessible searches swap in a different string resource for the same header.
            if (stateHolder.queryText.getValue() != null && ((String) stateHolder.queryText.getValue()).equals("accessible")) {
                title = this.context.getString(2131951690);
            }

            this.headers.put(0, new TaggedValue(title, 0, false));
            index = 0 + 1;
        }

        if (multiModalCount > 0) {
            String title = this.context.getString(2131952330);

            if (stateHolder.queryText.getValue() != null && ((String) stateHolder.queryText.getValue()).equals("accessible")) {
                title = this.context.getString(2131951691);
            }

            // This header follows the multimodal rows and is flagged true, so onBindViewHolder
            // shows its label in the subtitle view.
            this.headers.put(index + multiModalCount, new TaggedValue(title, index + multiModalCount, true));
            index = index + 1;
        }

        // The three offline headers are each gated on offlineCount together with
        // showMultiModalHeaders.
        if (offlineCount > 0 && showMultiModalHeaders) {
            String title = this.context.getString(2131952374);
            this.headers.put(multiModalCount + index, new TaggedValue(title, multiModalCount + index, false));
            index = index + 1;
        }

        if (offlineCount > 0 && showMultiModalHeaders) {
            String title = this.context.getString(2131952375);
            this.headers.put(multiModalCount + index + offlineCount, new TaggedValue(title, multiModalCount + index + offlineCount, true));
            index = index + 1;
        }

        if (offlineCount > 0 && showMultiModalHeaders) {
            String title = this.context.getString(2131951811);
            this.headers.put(multiModalCount + index + offlineCount, new TaggedValue(title, multiModalCount + index + offlineCount, true));
            index = index + 1;
        }

        // This header is gated on showDisruptionActionHeader and placed after the multimodal and
        // offline rows.
        if (liveHeaderCount > 0 && showDisruptionActionHeader) {
            String title = this.context.getString(2131952465);
            this.headers.put(multiModalCount + offlineCount + index, new TaggedValue(title, multiModalCount + offlineCount + index, false));
            index = index + 1;
        }

        // The last header also skips past liveHeaderCount rows; index is not advanced afterwards
        // because no later header reads it.
        if (disruptionActionCount > 0 && showOfflineHearders) {
            String title = this.context.getString(2131952130);
            this.headers.put(multiModalCount + offlineCount + liveHeaderCount + index, new TaggedValue(title, multiModalCount + offlineCount + liveHeaderCount + index, false));
        }

        // A full refresh is needed because every position after an added or removed header shifts.
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        if (this.headersVisible) {
            int contentSize = this.contentAdapter.items.size();
            // The header positions from buildHeaders only line up if the counts passed to it match
            // the wrapped adapter's items.
            count = contentSize + this.headers.size();
        }
        return count;
    }

    // Header ids count down from Integer.MAX_VALUE so they stay apart from content ids.
    @Override
    public final long getItemId(int position) {
        if (this.headers.get(position) != null) {
            // Example: the second header in key order gets Integer.MAX_VALUE minus 1, while
            // content ids come from the wrapped adapter at the shifted position.
            return Integer.MAX_VALUE - this.headers.indexOfKey(position);
        }
        return this.contentAdapter.getItemId(this.toContentPosition(position));
    }

    @Override
    public final int getItemViewType(int position) {
        if (this.headers.get(position) != null) {
            // View type 0 is reserved for headers: onCreateViewHolder inflates the header layout
            // for it, so wrapped items need a non-zero type to reach the wrapped adapter's
            // onCreateViewHolder.
            return 0;
        }
        return this.contentAdapter.getItemViewType(this.toContentPosition(position));
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        if (this.headers.get(position) != null) {
            MultiModalViewHolder multimodalHolder = (MultiModalViewHolder) holder;
            multimodalHolder.titleView.setText(((TaggedValue) this.headers.get(position)).label);
            // A header whose label matches this resource string, ignoring case, gets the full
            // layout: a fixed subtitle, and the icon and switch are made visible (0 is
            // View.VISIBLE).
            if (((TaggedValue) this.headers.get(position)).label != null && ((TaggedValue) this.headers.get(position)).label.toString().equalsIgnoreCase(this.context.getString(2131952130))) {
                multimodalHolder.subtitleView.setText(this.context.getString(2131952129));
                multimodalHolder.subtitleView.setVisibility(0);
                multimodalHolder.iconView.setVisibility(0);
                multimodalHolder.multiModalSwitch.setVisibility(0);
                return;
            }
            // Copies the title's current layout params and sets a top margin from a dimension
            // resource; the result is applied only to headers that are not flagged enabled.
            ViewGroup.MarginLayoutParams titleViewParams = new ViewGroup.MarginLayoutParams(multimodalHolder.titleView.getLayoutParams());
            titleViewParams.setMargins(0, (int) this.context.getResources().getDimension(2131165397), 0, 0);
            LinearLayout.LayoutParams updatedTitleViewParams = new LinearLayout.LayoutParams(titleViewParams);
            // Enabled headers hide the title (8 is View.GONE) and show their label in the subtitle
            // view instead.
            if (((TaggedValue) this.headers.get(position)).enabled) {
                multimodalHolder.titleView.setVisibility(8);
                multimodalHolder.subtitleView.setText(((TaggedValue) this.headers.get(position)).label);
                multimodalHolder.subtitleView.setVisibility(0);
                if (stateHolder.queryText.getValue() != null && ((String) stateHolder.queryText.getValue()).equals("accessible")) {
                    multimodalHolder.chip.setVisibility(0);
                }
            } else {
                multimodalHolder.titleView.setVisibility(0);
                multimodalHolder.titleView.setLayoutParams(updatedTitleViewParams);
                multimodalHolder.subtitleView.setVisibility(8);
            }
            // Holders are recycled, so an icon and switch left visible by the special header must
            // be hidden again here.
            multimodalHolder.iconView.setVisibility(8);
            multimodalHolder.multiModalSwitch.setVisibility(8);
            return;
        }
        // The position is shifted before delegating so that the wrapped adapter binds its own
        // item.
        this.contentAdapter.onBindViewHolder(holder, this.toContentPosition(position));
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            MultiModalViewHolder multimodalHolder = new MultiModalViewHolder(this, LayoutInflater.from(this.context).inflate(2131558683, parent, false));
            return multimodalHolder;
        }
        return this.contentAdapter.onCreateViewHolder(parent, viewType);
    }
}
