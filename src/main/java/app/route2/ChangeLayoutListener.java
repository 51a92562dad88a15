/*
 * Delays configuring a ChangeView until layout has given it a real size. It keeps the segment
 * style, index and highlight flag passed in. On each layout change it copies them, with the
 * measured height and width, into the view's public fields, then calls refresh so the view redraws
 * with those values.
 */
package app.route2;

import android.view.View;

import uk.co.teldera.isubway.ui.view.ChangeView;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Listener for route segment layout changes.
 * <p>
 * Initialises graphical properties when a {@link ChangeView} is laid out.
 */
public final class ChangeLayoutListener implements View.OnLayoutChangeListener {
    public final ChangeView changeView;
    public final RouteSegment style;
    public final int position;
    public final boolean highlighted;

    public ChangeLayoutListener(ChangeView changeView, RouteSegment style, int position, boolean highlighted) {
        this.changeView = changeView;
        this.style = style;
        this.position = position;
        this.highlighted = highlighted;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Layout passes that leave either dimension at zero are ignored, so nothing is set until
        // the view is measured; the listener stays attached, so every later sized layout repeats
        // the copy and refresh.
        if (changeView.getHeight() > 0 && changeView.getWidth() > 0) {
            int height = changeView.getHeight();
            int width = changeView.getWidth();
            AppUtils.logDebug("ChangeView", "setRouteSegment");
            changeView.routeSegment = style;
            changeView.segmentIndex = position;
            changeView.highlighted = highlighted;
            changeView.viewHeight = height;
            changeView.viewWidth = width;
            changeView.refresh();
        }
    }
}
