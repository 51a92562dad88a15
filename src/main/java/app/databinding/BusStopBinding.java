/*
 * Holds the bus stops screen's views in final fields that the constructor sets once, storing each
 * argument as given.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * The views of the bus stops screen (BusStopFragment): the message, the two bus app cards, the
 * route chips in their scroll view, the map, the toolbar, the progress indicator and the retry
 * button.
 */
public final class BusStopBinding {
    public final LinearLayout root;
    /**
     * These fields are typed Object, so callers must cast them back to the constructor's parameter
     * types; root, the progress indicator and the retry button keep their real types.
     */
    public final Object messageText;
    public final Object primaryCard;
    public final Object scrollView;
    public final Object mapView;
    public final Object routesLayout;
    public final Object toolbar;
    public final CircularProgressIndicator progressIndicator;
    public final Object secondaryCard;
    public final MaterialButton retryButton;

    public BusStopBinding(LinearLayout root, TextView messageText, MaterialCardView primaryCard, NestedScrollView scrollView,
            MapView mapView, FlexboxLayout routesLayout, MaterialToolbar toolbar,
            CircularProgressIndicator progressIndicator, MaterialCardView secondaryCard, MaterialButton retryButton) {
        // No argument is checked, so a null view is kept as null and only fails where a caller
        // uses it.
        this.root = root;
        this.messageText = messageText;
        this.primaryCard = primaryCard;
        this.scrollView = scrollView;
        this.mapView = mapView;
        this.routesLayout = routesLayout;
        this.toolbar = toolbar;
        this.progressIndicator = progressIndicator;
        this.secondaryCard = secondaryCard;
        this.retryButton = retryButton;
    }
}
