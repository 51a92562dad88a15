/*
 * Draws a round stop marker: a disc in a line's colour (or black) with a white disc one third of
 * the view width across drawn on top, leaving a coloured ring. A layout listener fills
 * routeSegment, segmentIndex and highlighted, then calls refresh, which copies them into route,
 * lineId and forceBlack and runs setUpInternal. setUpInternal builds the colour paint only once
 * both a route and a non-zero width exist. onSizeChanged also calls it, so either event may come
 * first.
 */
package uk.co.teldera.isubway.ui.view;

import app.route2.RouteSegment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.bridge.MultiRoleDispatcher;

import datasource.LineRepository;

import java.util.Locale;

import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.AppUtils;

public class ChangeView extends View {

    /**
     * Stays 0 until onSizeChanged runs; setUpInternal reads 0 as not yet laid out.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public boolean forceBlack = false;

    /**
     * Its target holds the line-colour Paint that onDraw casts back; it stays null until
     * setUpInternal finishes, and onDraw then clears the view instead of drawing.
     */
    public MultiRoleDispatcher leg;

    public final Paint editPaint = new Paint();
    public final Paint innerPaint = new Paint();

    public final Paint blackPaint = new Paint();

    public RouteSegment route;
    public Integer lineId;

    /**
     * What a layout listener hands over before refresh: the segment, its line id and whether the
     * ring marks a change (drawn black).
     */
    public RouteSegment routeSegment;
    public int segmentIndex;
    public boolean highlighted;

    public ChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setUpInternal() {

        // Both guards leave leg unchanged, so an earlier paint survives until a later call gets
        // past them.
        if (this.route == null) {
            AppUtils.logDebug("ChangeView", "setUpInternal no route yet");
            return;
        }

        if (viewWidth == 0) {
            AppUtils.logDebug("ChangeView", "setUpInternal not ready yet");
            return;
        }

        innerPaint.setColor(Color.WHITE);
        innerPaint.setAntiAlias(true);
        innerPaint.setAlpha(255);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setAlpha(255);

        MultiRoleDispatcher tmpLeg = new MultiRoleDispatcher(
                9,
                false
        );

        tmpLeg.target = new Paint();

        // lineId is unboxed from segmentIndex by refresh; an unknown line falls back to a black
        // fill.
        Line mLine = LineRepository.getInstance().getLine(lineId);
        if (mLine != null) {
            ((Paint) tmpLeg.target).setColor(mLine.color);
        } else {
            ((Paint) tmpLeg.target).setColor(Color.BLACK);
        }

        String text = route.text;
        ((Paint) tmpLeg.target).setAlpha(255);
        // result is not used
        text.contains("walk");
        ((Paint) tmpLeg.target).setAntiAlias(true);

        AppUtils.logDebug("ChangeView", "setUpInternal added leg");

        // Assigned only after its paint is fully configured, so onDraw sees either the old paint
        // or the finished new one.
        this.leg = tmpLeg;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        if (!isInEditMode() && leg != null) {

            // For right-to-left locales the drawing is mirrored about the view centre; save and
            // restore keep the flip from leaking into later drawing on this canvas.
            boolean isRtl = (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);

            canvas.save();
            if (isRtl) {
                canvas.scale(-1, 1, viewWidth / 2.0F, viewHeight / 2.0F);
            }

            Paint fillPaint;
            if (forceBlack) {
                fillPaint = new Paint(Color.BLACK);
            } else {
                fillPaint = (Paint) leg.target; // Cast to Paint
            }
            fillPaint.setAntiAlias(true); // Set anti-aliasing to true

            // Integer division sets the sizes: for a 60 px view the outer radius is 30 and the
            // white inner radius 20, giving a 10 px ring.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, fillPaint);

            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 3, innerPaint);

            canvas.restore();
            return;
        }

        // Reached when no leg exists yet, whether or not in edit mode.
        if (leg == null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return;
        }

        // Only edit mode with a leg set gets here; the gray paint stands in for the line colour in
        // the layout preview.
        if (isInEditMode()) {
            // Set up paint for edit mode
            editPaint.setColor(Color.GRAY);
            editPaint.setAlpha(255);
            editPaint.setAntiAlias(true);
        }

        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, editPaint);

        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 3, innerPaint);
    }

    /** Takes the segment, line and highlight a layout listener set, and draws again. */
    public final void refresh() {
        // The listener's values take effect only here; setting the public fields alone does not
        // redraw.
        route = routeSegment;
        lineId = segmentIndex;
        forceBlack = highlighted;
        setUpInternal();
        invalidate();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AppUtils.logDebug("ChangeView", "onSizeChanged viewWidth ["+viewWidth+"]");

        // Stored before setUpInternal so its zero-width guard sees the new size.
        viewWidth = w;
        viewHeight = h;

        setUpInternal();
    }

}
