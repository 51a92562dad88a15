/*
 * Draws one vertical strip of a route diagram, coloured and styled by the line that lineId looks
 * up in LineRepository. A caller fills routeSegment, segmentIndex and, for redraw, segmentWidth
 * and segmentHeight, then calls redraw or refresh. Those copy the values into route, lineId and
 * the size, run setUpInternal to build leg (a paint plus a style string), then invalidate so
 * onDraw paints it. setUpInternal does nothing until both a route and a nonzero width exist, so
 * onSizeChanged runs it again once the view is measured. onDraw draws walking dots, dashed blocks
 * or a solid or outlined bar, with rounded ends on START and STOP segments.
 */
package uk.co.teldera.isubway.ui.view;

import app.route2.RouteSegment;

import app.ui.compat.AppContainer;

import datasource.LineRepository;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.routeplanner.RouteSegment$Type;
import uk.co.teldera.isubway.utils.AppUtils;

public class VerticalLineSegmentView extends View {

    private static final String TAG = "VerticalLineSegmentView";

    /**
     * Set up in setUpInternal; fillPaint is half transparent (alpha 127 of 255) and is only drawn
     * in the edit-mode branch of onDraw, while whitePaint paints the hollow of outlined bars.
     */
    public final Paint fillPaint = new Paint();
    public final Paint whitePaint = new Paint();
    public final Paint blackPaint = new Paint();
    public final Paint grayPaint = new Paint();

    /**
     * Stays 0 until onSizeChanged or redraw sets it, and setUpInternal refuses to build leg while
     * it is 0.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int circleRadius = 0;

    /**
     * Null until setUpInternal succeeds, and onDraw clears the canvas instead of drawing while it
     * is null.
     */
    public AppContainer leg;
    public Integer lineId;
    public RouteSegment route;


    /**
     * What the segment lists hand over before asking for a redraw: the segment, its line id and
     * the size they measured. redraw and refresh take them in and build the strip again.
     */
    public RouteSegment routeSegment;
    /**
     * Copied into lineId by redraw and refresh, so it holds a line id rather than a position.
     */
    public int segmentIndex;
    public int segmentHeight;
    public int segmentWidth;

    public VerticalLineSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Rebuilds leg from route and lineId: colour from the line (black if unknown) at full alpha,
     * style from the line ("solid" if unknown). Early returns leave any earlier leg in place.
     */
    public final void setUpInternal() {

        if (route == null) {
            AppUtils.logDebug(TAG, "setUpInternal no route yet");
            return;
        }
        if (viewWidth == 0) {
            AppUtils.logDebug(TAG, "setUpInternal not ready yet");
            // we need to be dimensioned before we can set up
            return;
        }

        fillPaint.setColor(getContext().getColor(2131100518));
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(127);

        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setAlpha(255);

        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setAlpha(255);

        grayPaint.setColor(Color.DKGRAY);
        grayPaint.setAntiAlias(true);
        grayPaint.setAlpha(255);

        if (route == null) {
            return;
        }

        AppContainer filledLeg = new AppContainer(2, false);
        filledLeg.paint = new Paint();

        // The same lookup runs again in onDraw, so leg's paint and style reflect lineId as it was
        // when this last ran.
        Line line = LineRepository.getInstance().getLine(lineId);
        if (line != null) {
            ((Paint) filledLeg.paint).setColor(line.color);
        } else {
            ((Paint) filledLeg.paint).setColor(Color.BLACK);
        }
        ((Paint) filledLeg.paint).setAlpha(255);
        if (route.text.contains("walk")) {
            // walking legs get no special paint
        }
        ((Paint) filledLeg.paint).setAntiAlias(true);
        if (line != null) {
            filledLeg.style = line.style;
        } else {
            filledLeg.style = "solid";
        }
        AppUtils.logDebug(TAG, "setUpInternal added leg");

        leg = filledLeg;
    }


    @Override
    public final void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);

        if (!this.isInEditMode() && leg != null) {

            // When the locale is right-to-left the canvas is mirrored around the view centre, and
            // the restore at the end undoes the flip.
            boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

            canvas.save();
            if (isRTL) {
                canvas.scale(-1, 1, viewWidth / 2.0f, viewHeight / 2.0f); // Flip the canvas horizontally
            }

            RectF rect = new RectF(0, 0, viewWidth, viewHeight);
            // Radius 80 (s) rounds corners; b is 0 for square corners and is also used as the top
            // of middle bars.
            RectF rect2 = new RectF(4, 4, viewWidth - 4, viewHeight - 4);
            float s = 80;
            float b = 0;
            // Radii come as x,y pairs for top-left, top-right, bottom-right, bottom-left, so
            // roundedTL rounds only the top two corners and roundedBL only the bottom two.
            float[] roundedTL = new float[]{s, s, s, s, b, b, b, b};
            float[] roundedBL = new float[]{b, b, b, b, s, s, s, s};

            // The drawing style here comes from lineId. The colour and the outline check
            // come from leg, which was built from lineId.
            Line line = LineRepository.getInstance().getLine(lineId);
            if (line != null && line.style.equals("walking")) {

                // Example: width 30 gives dotRadius 10 and a pitch of 26; height 200 gives 200 /
                // 26 = 7 dots, centred at y = 15, 41, 67 and so on.
                int dotRadius = viewWidth / 3;

                // Calculate the total number of dots based on view height
                double totalHeight = (double) (dotRadius * 2.6);
                int numberOfDots = (int) (viewHeight / totalHeight);

                int startY = viewWidth / 2;
                for (int iii = 0; iii < numberOfDots; iii++) {
                    canvas.drawCircle(viewWidth / 2, startY, dotRadius, (Paint) leg.paint);
                    startY += totalHeight;
                }

            } else {
                Path path = new Path();
                Path pathInner = new Path();

                // Any style other than walking, solid, outline or dashed draws nothing.
                String style = line != null ? line.style : "solid";
                if (style.equals("solid") || style.equals("outline")) {
                    // START rounds the top, STOP rounds the bottom, and any other type draws a
                    // square bar over the full size.
                    if (route.type == RouteSegment$Type.START) {
                        path.addRoundRect(rect, roundedTL, Path.Direction.CW);
                        canvas.drawPath(path, (Paint) leg.paint);
                        if (((String) leg.style).equals("outline")) {
                            // The white fill is inset 12 on both sides and at the rounded end,
                            // leaving a 12-pixel coloured border, and runs to the open end so it
                            // joins the next strip.
                            pathInner.addRoundRect(new RectF(12, 12, viewWidth - 12, viewHeight), roundedTL, Path.Direction.CW);
                            canvas.drawPath(pathInner, whitePaint);
                        }
                    } else if (route.type == RouteSegment$Type.STOP) {
                        path.addRoundRect(rect, roundedBL, Path.Direction.CW);
                        canvas.drawPath(path, (Paint) leg.paint);
                        if (((String) leg.style).equals("outline")) {
                            pathInner.addRoundRect(new RectF(12, 0, viewWidth - 12, viewHeight - 12), roundedBL, Path.Direction.CW);
                            canvas.drawPath(pathInner, whitePaint);
                        }
                    } else {
                        canvas.drawRoundRect(0, b, viewWidth, viewHeight, b, b, (Paint) leg.paint);
                        if (((String) leg.style).equals("outline")) {
                            canvas.drawRoundRect(12, b, viewWidth - 12, viewHeight, b, b, whitePaint);
                        }
                    }
                } else if (style.equals("dashed")) {
                    // Each dash is as tall as the strip is wide, with a 4-pixel gap after it.
                    // Non-START strips begin with a 4-pixel gap. Example: width 30, height 200,
                    // middle type: 6 dashes at y = 4, 38, 72, 106, 140, 174, and the last one
                    // stretches to 200.
                    int dashHeight = viewWidth;
                    int dashCount = viewHeight / dashHeight;
                    int startPoint = 0;
                    if (route.type != RouteSegment$Type.START) {
                        startPoint += 4;
                    }

                    for (int iii = 0; iii < dashCount; iii++) {
                        if (route.type == RouteSegment$Type.START && iii == 0) {
                            path.addRoundRect(new RectF(0, startPoint, viewWidth, startPoint + dashHeight), roundedTL, Path.Direction.CW);
                            canvas.drawPath(path, (Paint) leg.paint);
                        } else if (route.type == RouteSegment$Type.STOP && iii == dashCount - 1) {
                            path.addRoundRect(new RectF(0, startPoint, viewWidth, viewHeight), roundedBL, Path.Direction.CW);
                            canvas.drawPath(path, (Paint) leg.paint);
                        } else {
                            // The last dash always reaches viewHeight, which covers the leftover
                            // space from the integer division.
                            if (iii == dashCount - 1) {
                                canvas.drawRoundRect(0, startPoint, viewWidth, viewHeight, b, b, (Paint) leg.paint);
                            } else if (iii == 0) {
                                canvas.drawRoundRect(0, startPoint, viewWidth, startPoint + dashHeight, b, b, (Paint) leg.paint);
                            } else {
                                canvas.drawRoundRect(0, startPoint, viewWidth, startPoint + dashHeight, b, b, (Paint) leg.paint);
                            }
                        }

                        startPoint += dashHeight + 4;
                    }
                }
            }
            canvas.restore();
        }
        else {
            // Reached in the layout editor, or whenever leg is null. In the editor a grey bar with
            // a white dot near the top is shown; with no leg the canvas is cleared.
            if (leg != null) {
                // draw the circle
                if (isInEditMode()) {
                    fillPaint.setColor(Color.GRAY);
                    fillPaint.setAlpha(255);
                    fillPaint.setAntiAlias(true);
                }
                canvas.drawRoundRect(0, 0, viewWidth, viewHeight, 0, 0, fillPaint);
                canvas.drawCircle(viewWidth / 2, 10, circleRadius / 2, whitePaint);

            } else {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        }

    }


    /** Takes the segment, line and size the adapter set, and draws again. */
    public final void redraw() {
        route = routeSegment;
        // redraw also takes the adapter's size, so it works even before onSizeChanged has run.
        lineId = segmentIndex;
        viewHeight = segmentHeight;
        viewWidth = segmentWidth;
        // leg must be rebuilt for the new line before invalidate, or onDraw would paint the old
        // colour.
        setUpInternal();
        invalidate();
    }

    /** Takes the segment and the line id (segmentIndex) a layout listener set, and draws again. */
    public final void refresh() {
        route = routeSegment;
        lineId = segmentIndex;
        setUpInternal();
        invalidate();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Logs the width from before this resize.
        AppUtils.logDebug(TAG, "onSizeChanged viewWidth [" + viewWidth + "]");

        viewWidth = w;
        viewHeight = h;
        // circle is a bit smaller than we're wide
        circleRadius = (int)(w * .6);

        // Builds leg now if redraw or refresh ran while the width was still 0.
        setUpInternal();
    }



}
