/*
 * Keeps the route map screen's root, its tile view and the overlay drawn over it, passed in once
 * and fixed for the binding's life.
 */
package app.databinding;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import uk.co.teldera.isubway.ui.map.MapOverlayView;
import uk.co.teldera.isubway.ui.map.TileView;

/**
 * The views of layout fragment_routemap: the tile view and the overlay that draws the route on it.
 */
public final class FragmentRoutemapBinding {
    public final CoordinatorLayout root;
    public final TileView tileView;
    public final MapOverlayView overlay;

    public FragmentRoutemapBinding(CoordinatorLayout root, TileView tileView, MapOverlayView overlay) {
        this.root = root;
        this.tileView = tileView;
        this.overlay = overlay;
    }
}
