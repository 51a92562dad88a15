/*
 * Holds final references filled once by the constructor; some views appear under two names so
 * callers can use either. Several fields are typed Object, so callers cast them back to the view
 * type the constructor received.
 */
package bindings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;

/**
 * The views of the line status screen (LineStatusFragment): the empty and error messages, the My
 * lines / All lines tabs (tabLayout, also tabs), the progress indicator (loadingLayout, also
 * processing), the list in its pull-to-refresh layout, the period bar (filterLayout with
 * periodText), the retry button and the widget upsell (hintLayout).
 */
public final class BusStopBinding {
    public final LinearLayout root;
    public final Object emptyLayout;
    public final Object errorLayout;
    public final Object tabLayout;
    public final Object tabs;
    public final View loadingLayout;
    public final View processing;
    public final Object recyclerView;
    public final Object swipeRefresh;
    public final TextView periodText;
    public final Object filterLayout;
    public final MaterialButton retryButton;
    public final LinearLayout upsellButton;
    public final Object hintLayout;

    /**
     * Neighbouring parameters share types (the two RelativeLayouts, and upsellButton with
     * hintLayout), so swapped arguments still compile; the order here decides which field gets
     * which view.
     */
    public BusStopBinding(LinearLayout root, RelativeLayout emptyLayout, RelativeLayout errorLayout, TabLayout tabLayout,
            CircularProgressIndicator progressIndicator, RecyclerView recyclerView, SwipeRefreshLayout swipeRefresh,
            TextView periodText, LinearLayout filterLayout, MaterialButton retryButton, LinearLayout upsellButton,
            LinearLayout hintLayout) {
        this.root = root;
        this.emptyLayout = emptyLayout;
        this.errorLayout = errorLayout;
        this.tabLayout = tabLayout;
        // Same TabLayout object as tabLayout, so any change through either name acts on one view.
        this.tabs = tabLayout;
        this.loadingLayout = progressIndicator;
        // loadingLayout and processing are one indicator: hiding it through either name hides
        // both.
        this.processing = progressIndicator;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.periodText = periodText;
        this.filterLayout = filterLayout;
        this.retryButton = retryButton;
        this.upsellButton = upsellButton;
        this.hintLayout = hintLayout;
    }
}
