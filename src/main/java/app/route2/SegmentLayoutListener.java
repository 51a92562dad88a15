/*
 * Delays styling a VerticalLineSegmentView until it has a measured size: on each layout change it
 * copies the stored segment style and index, plus the current height and width, into the view's
 * fields and calls refresh.
 */
package app.route2;

import android.view.View;

import uk.co.teldera.isubway.ui.view.VerticalLineSegmentView;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Listener for route segment layout changes.
 * <p>
 * Initialises graphical properties when a {@link VerticalLineSegmentView} is laid out.
 */
public final class SegmentLayoutListener implements View.OnLayoutChangeListener {
    public final VerticalLineSegmentView segmentView;
    public final RouteSegment style;
    public final int index;

    /**
     * Arguments come in the order index, style, view, unlike ChangeLayoutListener, which takes the
     * view first.
     */
    public SegmentLayoutListener(int index, RouteSegment style, VerticalLineSegmentView segmentView) {
        this.segmentView = segmentView;
        this.style = style;
        this.index = index;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Zero-width or zero-height passes are skipped; the listener stays attached, so every
        // later sized layout repeats the copy and refresh.
        if (segmentView.getHeight() > 0 && segmentView.getWidth() > 0) {
            int height = segmentView.getHeight();
            int width = segmentView.getWidth();
            AppUtils.logDebug("VerticalLineSegmentView", "setRouteSegment");
            segmentView.routeSegment = style;
            segmentView.segmentIndex = index;
            segmentView.viewHeight = height;
            segmentView.viewWidth = width;
            segmentView.refresh();
        }
    }
}
