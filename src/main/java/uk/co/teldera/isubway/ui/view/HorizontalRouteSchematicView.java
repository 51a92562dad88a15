/*
 * Draws a route as a horizontal bar split into one segment per stop, each as wide as its share of
 * the journey's minutes. onSizeChanged derives every vertical metric from the view height and
 * calls rebuildLegs. rebuildLegs turns route.stops into PaintState entries, with the start offset
 * in alpha and the duration in index, and widens legs that are too short. onDraw then paints those
 * entries. rebuildLegs does nothing while viewWidth is 0, so whichever of setRoute and the first
 * size change comes last builds the legs. The upper band holds icons and labels and the lower band
 * the track; right-to-left locales mirror the track but not the text.
 */
package uk.co.teldera.isubway.ui.view;

import app.press.PaintState;
import app.route2.RoutePlannerState;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg$JourneyPlannerResultLegMode;
import uk.co.teldera.isubway.utils.AppUtils;

public class HorizontalRouteSchematicView extends View {
    /**
     * One density-independent pixel in raw pixels, used for the spacing between walking dots.
     */
    public static final int  unitPx = (int) AppUtils.dpToPx(1);

    public final Paint backgroundPaint = new Paint();
    public final Paint whitePaint = new Paint();
    public final Paint blackPaint = new Paint();
    public final Paint grayPaint = new Paint();
    public RoutePlannerState route;
    /**
     * Read by onSizeChanged, which picks different band proportions when true, and by onDraw;
     * setting it through setRoute after sizing does not recompute those proportions.
     */
    public Boolean showIcons = false;
    public Boolean showLabels = false;
    /**
     * Per-stop drawing state: alpha holds the leg's start offset in minutes, index its duration,
     * visible marks a walking leg, height the line colour and subtitle the line style.
     */
    public final ArrayList<PaintState> legs = new ArrayList<>();
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int margin = 0;
    public int trackHeight = 0;
    public int dotHeight = 0;
    public int dotSize = 0;
    public int circleSize = 0;
    public int stationRadius = 0;
    /**
     * viewWidth divided by the summed durations, so the legs together span the view; it keeps its
     * previous value when the journey length is not positive.
     */
    public float pixelsPerMinute = 0;
    public int lengthOfJourney = 0;

    public HorizontalRouteSchematicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes into each leg's alpha the sum of the durations before it; durations 3, 5, 2 give
     * starts 0, 3, 8 and an end at 10. With justOne true, every leg but the last is padded before
     * the running total advances. A walking leg gains 6, and a non-walking leg followed by another
     * non-walking leg gains 3 and hands 3 more to that next leg.
     */
    private void setLegStartTimes(boolean justOne) {
        AppUtils.logDebug("HorizontalRouteSchematicView", "setLegStartTimes");

        int started = 0;
        for (int i = 0; i < legs.size(); i ++) {
            PaintState leg = legs.get(i);

            leg.alpha = started;

            if (justOne && (i < (legs.size() - 1))) {
                if (leg.visible == true) {
                    leg.index += 6;
                }
                else if (legs.get(i + 1).visible == false) {
                    leg.index += 3;
                    legs.get(i + 1).index += 3;
                }
            }

            AppUtils.logDebug("HorizontalRouteSchematicView", "setLegStartTimes leg[" + i + "] start[" + started + "] duration[" + leg.index + "]");
            started += leg.index;
        }
        AppUtils.logDebug("HorizontalRouteSchematicView", "setLegStartTimes end at[" + started + "]");
    }

    /**
     * Replaces the route, resets showLabels to false and rebuilds at once; if the view is not
     * sized yet the rebuild is skipped and onSizeChanged builds the legs later.
     */
    public final void setRoute(RoutePlannerState route, boolean showIcons) {
        AppUtils.logDebug("HorizontalRouteSchematicView", "setRoute");

        this.route = route;

        this.showIcons = showIcons;
        this.showLabels = false;

        rebuildLegs();
        invalidate();
    }

    /**
     * Must run after onSizeChanged, because text sizes, minimum widths and pixelsPerMinute all use
     * the size-derived metrics.
     */
    public final void rebuildLegs() {
        if (viewWidth == 0) {
            AppUtils.logDebug("HorizontalRouteSchematicView", "setUpInternal not ready yet");
            return;
        }
        backgroundPaint.setColor(getContext().getColor(R.color.pink_white));
        backgroundPaint.setAntiAlias(true);
        // Half-transparent; this paint is used only for the placeholder onDraw draws when there
        // are no legs.
        backgroundPaint.setAlpha(127);

        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setAlpha(255);

        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setAlpha(255);

        grayPaint.setColor(Color.DKGRAY);
        grayPaint.setAntiAlias(true);
        grayPaint.setAlpha(255);

        // Cleared before the null check, so a null route leaves no legs and onDraw falls back to
        // the placeholder.
        legs.clear();

        if (this.route == null) {
            return;
        }

        this.lengthOfJourney = 0;
        for (int i = 0; i < this.route.stops.size(); i ++) {
            PaintState leg = new PaintState();

            leg.visible =  false;
            // Replaced further down, once the line colour is known.
            leg.fillPaint = new Paint(Color.GRAY);

            if (this.route.stops.get(i).line != null) {
                // The line colour goes into height and the style string into subtitle; the fill
                // paint and onDraw's choice of bar style read them back.
                leg.height = this.route.stops.get(i).line.color;
                leg.subtitle = this.route.stops.get(i).line.style;
            }

            leg.index = this.route.stops.get(i).duration;
            // A zero-minute stop is counted as one minute so it still gets some width.
            if (leg.index == 0) {
                leg.index = 1;
            }

            this.lengthOfJourney += leg.index;
            leg.label = this.route.stops.get(i).status;

            leg.strokePaint = new Paint();
            leg.strokePaint.setAlpha(255);
            if (this.route.stops.get(i).line != null) {
                leg.strokePaint.setColor(this.route.stops.get(i).line.color);
            }
            leg.strokePaint.setTextAlign(Paint.Align.CENTER);
            leg.strokePaint.setAntiAlias(true);
            leg.strokePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            if (leg.label != null) {
                // Single-character labels get text 1.4 times larger than longer ones; with
                // trackHeight 40 that is 28 against 20.
                if (leg.label.length() == 1) {
                    leg.strokePaint.setTextSize((float) ((trackHeight / 2.0) * (double) 1.4));
                }
                else {
                    leg.strokePaint.setTextSize((float) (trackHeight / 2.0));
                }
            }

            // Walking legs are the only ones marked visible; onDraw draws them as a dotted row
            // under the walking figure instead of a coloured bar.
            if (this.route.stops.get(i).mode == RouteResultLeg$JourneyPlannerResultLegMode.Walking) {
                leg.visible = true;

                leg.bitmap = AppUtils.drawableToBitmap(getContext(), R.drawable.figure);
            }
            else {
                if (this.route.stops.get(i).line != null) {
                    leg.tag = this.route.stops.get(i).line.shortName;

                    leg.bitmap = AppUtils.getLineBitmap(getContext(), this.route.stops.get(i).line);
                }
            }

            leg.fillPaint = new Paint();
            leg.fillPaint.setColor(leg.height);
            leg.fillPaint.setAlpha(255);
            leg.fillPaint.setAntiAlias(true);

            leg.textPaint = new Paint();
            // Text drawn on the line colour is black only when the line asks for dark text, and
            // white otherwise, including stops with no line.
            leg.textPaint.setColor(
                (((this.route.stops.get(i).line != null) && (this.route.stops.get(i).line.darkText == true))
                    ? Color.BLACK
                    : Color.WHITE));
            leg.textPaint.setAlpha(255);
            leg.textPaint.setAntiAlias(true);
            leg.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            leg.textPaint.setTextSize((float) (trackHeight / 2.0));

            AppUtils.logDebug("HorizontalRouteSchematicView", "setUpInternal added leg");

            this.legs.add(leg);
        }

        // An empty stop list leaves the total at 0; returning here skips the division and the
        // minimum-width pass.
        if (this.lengthOfJourney <= 0) {
            return;
        }

        // A 300-pixel view and a 30-minute journey give 10 pixels per minute.
        this.pixelsPerMinute = (float) viewWidth / (float) this.lengthOfJourney;

        AppUtils.logDebug("HorizontalRouteSchematicView", "setUpInternal total width = " + viewWidth);
        AppUtils.logDebug("HorizontalRouteSchematicView", "setUpInternal journey duration = " + this.lengthOfJourney);
        AppUtils.logDebug("HorizontalRouteSchematicView", "setUpInternal pixels per minute = " + this.pixelsPerMinute);

        setLegStartTimes(false);

        // End legs need room for a station marker plus the terminus circle, middle legs for one
        // and a half markers; with stationRadius 25 and circleSize 13 that is 76 and 75 pixels.
        int minimumWidthForBigLeg = stationRadius *  2 + (circleSize * 2);
        int minimumWidthForMedLeg = stationRadius *  3;

        // Lengthen legs narrower than their minimum width by moving one minute at a time from the longest leg
        for (int index = 0; index < legs.size(); index ++) {
            int minWidth = ((index == 0) || (index == (legs.size() - 1)))
                ? minimumWidthForBigLeg
                : minimumWidthForMedLeg;

            AppUtils.logDebug("HorizontalRouteSchematicView", "setUpInternal leg [" + index + "] duration = " + this.legs.get(index).index);

            boolean stealNeeded = true;

            // Each pass moves one minute from the longest leg, the first one found on ties, to
            // this leg, keeping the total and so pixelsPerMinute valid. It stops once the leg is
            // wide enough. Example at 10 pixels per minute with durations 2, 20, 8 and a 40-pixel
            // minimum: leg 0 takes two minutes from leg 1, giving 4, 18, 8.
            while (stealNeeded) {
                int pixels = (int) (this.legs.get(index).index * this.pixelsPerMinute);

                stealNeeded = (pixels < minWidth);

                AppUtils.logDebug("HorizontalRouteSchematicView", "leg [" + index + "] duration[" + this.legs.get(index).index + "] pixels[" + pixels + "] minWidth[" + minWidth + "] steal?[" + stealNeeded + "]" );

                if (stealNeeded) {
                    AppUtils.logDebug("HorizontalRouteSchematicView", "leg [" + index + "] wants to steal");

                    {
                        int poor = index;

                        AppUtils.logDebug("HorizontalRouteSchematicView", "stealFromTheRich poor leg[" + poor + "] duration[" + this.legs.get(poor).index + "]");

                        int richIndex = poor;
                        int duration = this.legs.get(poor).index;

                        for (int i = 0; i < this.legs.size(); i ++) {
                            // Strict comparison starting from the poor leg's own duration, so only
                            // a strictly longer leg can be chosen.
                            if (duration < this.legs.get(i).index) {

                                duration = this.legs.get(i).index;
                                richIndex = i;
                            }
                        }

                        AppUtils.logDebug("HorizontalRouteSchematicView", "stealFromTheRich richest leg[" + richIndex + "] duration[" + duration + "]");

                        // No leg is longer, and moving a minute from a leg to itself would change
                        // nothing, so the loop ends here instead of repeating forever.
                        if (richIndex == poor) {

                            AppUtils.logDebug("HorizontalRouteSchematicView", "stealFromTheRich leg[" + poor + "] did not steal");
                            stealNeeded = false;
                        }
                        else {
                            this.legs.get(richIndex).index -= 1;
                            this.legs.get(poor).index += 1;

                            // The two changed durations shift the start of every leg after the
                            // first of them, so all offsets are recomputed.
                            setLegStartTimes(false);

                            AppUtils.logDebug("HorizontalRouteSchematicView", "stealFromTheRich leg[" + poor + "] stole");

                            stealNeeded = true;
                        }
                    }
                }
                else {
                    AppUtils.logDebug("HorizontalRouteSchematicView", "leg [" + index + "] will not steal");
                }
            }
        }
    }

    /**
     * Draws in two passes. The track, terminus circles and station markers go onto a canvas
     * mirrored for right-to-left locales. After restore come the icons and labels of non-walking
     * legs, whose positions are mirrored by hand so text is not reversed.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Layout previews and routes without legs get a placeholder: a rounded bar across the
        // track band and a circle centred in the icon band.
        if (isInEditMode() || (legs.size() == 0)) {
            if (isInEditMode()) {
                // In edit mode the placeholder is opaque gray rather than the half-transparent
                // theme colour.
                backgroundPaint.setColor(Color.GRAY);
                backgroundPaint.setAlpha(255);
                backgroundPaint.setAntiAlias(true);
            }

            canvas.drawRoundRect(
                0,
                margin +  trackHeight + margin,
                viewWidth,
                margin +  trackHeight + margin + dotHeight,
                (float) (trackHeight / 2),
                (float) (trackHeight / 2),
                backgroundPaint);
            canvas.drawCircle(viewWidth / 2, margin + trackHeight / 2, trackHeight / 2, backgroundPaint);

            return;
        }

        int startMargin = 0;

        int startPos = startMargin;

        boolean isRightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        canvas.save();

        if (isRightToLeft) {
            // Flips x around the view's centre, so everything until restore is laid out right to
            // left.
            canvas.scale(-1f, 1f,viewWidth / 2f, viewHeight / 2f);
        }

        // Path.addRoundRect takes x,y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. This set rounds only the left end and radiiEnd only the right end, for the
        // first and last dashes of the journey.
        float[] radiiStart = new float[8];
        radiiStart[0] = radiiStart[1] = radiiStart[6] = radiiStart[7] = 80; // round
        radiiStart[2] = radiiStart[3] = radiiStart[4] = radiiStart[5] = 0; // square

        float[] radiiEnd = new float[8];
        radiiEnd[0] = radiiEnd[1] = radiiEnd[6] = radiiEnd[7] = 0; // square
        radiiEnd[2] = radiiEnd[3] = radiiEnd[4] = radiiEnd[5] = 80; // round

        // Pixel end of the last leg, from which gap shares out the pixels lost to truncation. A
        // 300-pixel view whose last leg ends at 297 with three legs gives gap 1, so leg i moves
        // right by i pixels and every leg grows by one.
        float journeyStart = (int) (pixelsPerMinute * legs.get(legs.size() - 1).alpha);
        int journeyEnd = (int) (pixelsPerMinute * legs.get(legs.size() - 1).index + journeyStart);
        int gap = (viewWidth - journeyEnd) / legs.size();

        RectF rectangle;

        new Path();

        for (int index = 0; index < legs.size(); index ++) {
            PaintState leg = legs.get(index);
            // Each leg is shifted by one gap per earlier leg and is one gap wider, so each leg's
            // end lands on the next leg's start.
            int start = (int) (pixelsPerMinute * leg.alpha + startPos + gap * index);
            int end = (int) (pixelsPerMinute * leg.index + start + gap);

            if (leg.visible) {
                legs.size();

                int availableSpace = (end - start);

                if (availableSpace < 0) {
                    int space = stationRadius *  4;
                }

                int dotSpacing = unitPx * 2;
                // Whole dots only: a 100-pixel leg with 20-pixel dots and unitPx 2 fits 100 / 24 =
                // 4.
                int numberOfDots = availableSpace / ((dotSize + dotSpacing));
                // Half the spare band height plus half a dot, added below, centres each dot
                // vertically in the track band.
                int y = dotHeight - dotSize;
                int x = start + (dotSize / 2);

                for (int i = 0; i < numberOfDots; i ++) {
                    canvas.drawCircle(
                        x,
                        y / 2 + margin + trackHeight + margin + dotSize / 2,
                        (float) (dotSize / 2),
                        leg.fillPaint);

                    x += (dotSize + dotSpacing);
                }

                int centerX = (end + start) / 2;
                int radius = trackHeight / 2;

                // A trackHeight square centred over the leg in the icon band above the track.
                rectangle = new RectF(
                    centerX - radius,
                    margin,
                    centerX + radius,
                    margin + trackHeight);

                boolean drawIcons = showIcons;

                if (drawIcons) {
                    if (leg.bitmap != null) {
                        canvas.drawBitmap(
                                leg.bitmap,
                                null,
                                rectangle,
                                null);
                    }
                }
            }
            else {
                // Null, solid and outline styles draw a full rounded bar, and outline then
                // overlays a white bar inset by 10 pixels so only a coloured rim shows. Styles
                // other than these and dashed draw no bar.
                if ((leg.subtitle == null) || (leg.subtitle.equals("solid")) || (leg.subtitle.equals("outline"))) {
                    canvas.drawRoundRect(
                            start,
                            margin + trackHeight + margin,
                            end,
                            margin + trackHeight + margin + dotHeight,
                            (float) (trackHeight / 2),
                            (float) (trackHeight / 2),
                            leg.fillPaint);

                    if ((leg.subtitle != null) && (leg.subtitle.equals("outline"))) {
                        canvas.drawRoundRect(
                                start + 10,
                                margin + 10 + trackHeight + margin,
                                end - 10,
                                margin - 10 + trackHeight + margin + dotHeight,
                                (float) (trackHeight / 2),
                                (float) (trackHeight / 2),
                                whitePaint);
                    }
                }
                else if (leg.subtitle.equals("dashed")) {
                    int x = start;

                    int numberOfDots = (end - start) / ((dotHeight / 2) + 4);

                    // Dashes are dotHeight/2 wide with 4-pixel gaps, so a 120-pixel leg with
                    // dotHeight 34 gets 120 / 21 = 5. The last leg drops one dash, and its final
                    // dash stretches to the leg's end.
                    if (index == (legs.size() - 1)) {
                        numberOfDots --;
                    }

                    // One path collects the rounded end dashes, while middle dashes are drawn
                    // directly as plain rectangles.
                    Path dotsPath = new Path();
                    for (int i = 0; i < numberOfDots; i ++) {
                        // The journey's first dash is dotHeight + 2 wide with a rounded left end.
                        if ((i == 0) && (index == 0)) {
                            rectangle = new RectF(
                                    x,
                                    margin + trackHeight + margin,
                                    (x + dotHeight + 2),
                                    margin + trackHeight + margin + dotHeight);

                            dotsPath.addRoundRect(rectangle, radiiStart, Path.Direction.CW);
                            canvas.drawPath(dotsPath, leg.fillPaint);
                        }
                        else if ((i == (numberOfDots - 1)) && (index == (legs.size() - 1))) {
                            // The journey's last dash runs from x to the leg's end with a rounded
                            // right end.
                            rectangle = new RectF(
                                    x,
                                    margin + trackHeight + margin,
                                    end,
                                    margin + trackHeight + margin + dotHeight);

                            dotsPath.addRoundRect(rectangle, radiiEnd, Path.Direction.CW);
                            canvas.drawPath(dotsPath, leg.fillPaint);
                        }
                        else {
                            canvas.drawRect(
                                    x,
                                    margin + trackHeight + margin,
                                    x + (dotHeight / 2),
                                    margin + trackHeight + margin + dotHeight,
                                    leg.fillPaint);
                        }

                        x += (dotHeight / 2 + 4);
                    }
                }
            }
        }

        // Journey start
        if (legs.get(0).visible == true) {
            // A walking first leg has no bar, so a filled circle in its colour forms the start
            // cap, and the white circle drawn next sits on top of it.
            canvas.drawCircle(
                    (float) (dotHeight / 2),
                    dotHeight / 2 + margin + trackHeight + margin,
                    (float) (dotHeight / 2),
                    legs.get(0).fillPaint);
        }
        // circleSize is 2dp less than half the track height, so a coloured ring is left showing
        // around this white circle.
        canvas.drawCircle(
                (float) (dotHeight / 2),
                dotHeight / 2 + margin + trackHeight + margin,
                circleSize,
                whitePaint);
        // Journey end
        if (legs.get(legs.size() - 1).visible == true) {
            // x is the right end of the whole track, pixelsPerMinute times the total plus one gap
            // per leg, less half the track height.
            canvas.drawCircle(
                    startPos + (legs.size() * gap) + (pixelsPerMinute * lengthOfJourney) - (int) (dotHeight / 2),
                    dotHeight / 2 + margin + trackHeight + margin,
                    dotHeight / 2,
                    legs.get(legs.size() - 1).fillPaint);
        }
        canvas.drawCircle(
                startPos + (legs.size() * gap) + (pixelsPerMinute * lengthOfJourney) - (int) (dotHeight / 2),
                dotHeight / 2 + margin + trackHeight + margin,
                circleSize,
                whitePaint);

        // Station markers sit at each leg's start from the second leg on. The black radius exceeds
        // the white one by 4dp, or 3dp with icons, which sets the ring width.
        for (int i = 1; i < legs.size(); i ++) {
            int stationPos = startPos + (int) (pixelsPerMinute * legs.get(i).alpha) + (gap * i);

            getResources();

            canvas.drawCircle(
                    stationPos,
                    margin + trackHeight + margin + (dotHeight / 2),
                    stationRadius,
                    blackPaint);

            canvas.drawCircle(
                    stationPos,
                    margin + trackHeight + margin + (dotHeight / 2),
                    (float) (dotHeight / 2),
                    whitePaint);
        }

        // Back to the unmirrored canvas so icons and text are not drawn reversed.
        canvas.restore();

        for (int index = 0; index < legs.size(); index ++) {
            PaintState leg = legs.get(index);
            int start = (int) (pixelsPerMinute * leg.alpha + startPos + gap * index);
            int end = (int) (pixelsPerMinute * leg.index + start + gap);

            // In right-to-left layouts the leg's span is mirrored by hand; in a 300-pixel view a
            // leg from 0 to 100 becomes 200 to 300.
            if (isRightToLeft) {
                int tmp = start;
                start = viewWidth - end;
                end = viewWidth - tmp;
            }

            if (leg.visible == false) {

                int centerX = (start + end) / 2;

                int paddingX = (int) AppUtils.dpToPx(4);
                int paddingY = (int) AppUtils.dpToPx(4);
                int xSpace = (int) AppUtils.dpToPx(2);

                boolean drawIcons = showIcons;

                if (drawIcons) {
                    // With labels, the icon and a pill holding the line's short name sit side by
                    // side if they fit in the leg; otherwise only the pill is drawn, centred and
                    // free to overflow the leg.
                    if (showLabels && (leg.tag != null)) {
                        float width = leg.textPaint.measureText(leg.tag) + xSpace * 2;
                        // Icon square, padding, and the measured name with 2dp on each side.
                        int totalWidth = (int) (trackHeight + paddingX + width);

                        if (totalWidth <= (end - start)) {
                            int leftPos = centerX - totalWidth / 2;
                            int rightPos = leftPos + trackHeight;
                            int labelLeft = rightPos + paddingX;
                            int labelRight = (int) width + labelLeft;

                            if (leg.bitmap != null) {
                                canvas.drawBitmap(
                                    leg.bitmap,
                                    null,
                                    new RectF(leftPos, margin, rightPos, margin + trackHeight),
                                    leg.fillPaint);
                            }

                            canvas.drawRoundRect(
                                new RectF(
                                    labelLeft - xSpace,
                                    margin,
                                    labelRight + xSpace,
                                    margin + trackHeight),
                                paddingY,
                                paddingY,
                                leg.fillPaint);

                            float halfWidth = leg.textPaint.measureText(leg.tag) / 2;
                            // width is the text plus two xSpace, so the text starts xSpace in from
                            // labelLeft and is centred in the pill, which reaches xSpace beyond
                            // both label edges.
                            float textStartPos = labelLeft + (width - halfWidth * 2) / 2;

                            // Subtracting half of descent plus ascent, ascent being negative,
                            // places the baseline so the text is centred vertically in the icon
                            // band.
                            canvas.drawText(leg.tag, textStartPos, (int) (margin + trackHeight / 2 - (leg.textPaint.descent() + leg.textPaint.ascent()) / 2), leg.textPaint);
                        }
                        else {
                            int leftPos = (int) (centerX - width / 2);

                            canvas.drawRoundRect(
                                    new RectF(
                                        leftPos - xSpace,
                                        margin,
                                        (int) width + leftPos + xSpace,
                                        (margin + trackHeight)),
                                    paddingY,
                                    paddingY,
                                    leg.fillPaint);

                            float halfWidth = leg.textPaint.measureText(leg.tag) / 2;
                            float textStartPos = (width  - halfWidth * 2) / 2;

                            canvas.drawText(leg.tag, leftPos + textStartPos, (int) (margin + trackHeight / 2 - (leg.textPaint.descent() + leg.textPaint.ascent()) / 2), leg.textPaint);
                        }
                    }
                    else if(leg.bitmap != null) {
                        // Without labels only the icon is drawn, as a trackHeight square centred
                        // over the leg.
                        canvas.drawBitmap(
                                leg.bitmap,
                                null,
                                new RectF(centerX - trackHeight / 2, margin, centerX + trackHeight / 2, (margin + trackHeight)),
                                leg.fillPaint);
                    }
                }
            }
        }
    }

    /**
     * Derives every vertical metric from the new height, then rebuilds the legs that depend on
     * them. Without icons the height splits into 6% margin, 40% icon band, 6% margin and 34%
     * track; with icons it is 16%, 38%, 16% and 24%.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        AppUtils.logDebug("HorizontalRouteSchematicView", "onSizeChanged viewWidth [" + viewWidth + "]");

        viewWidth = w;
        viewHeight = h;
        dotHeight = (int) (0.34 * viewHeight);
        trackHeight = (int) (0.4 * viewHeight);
        // Vertical
        margin = (int) (0.06 * viewHeight);

        // A 100-pixel height at density 2 gives 8 + 17 = 25 here; dotSize then becomes 20 and
        // circleSize 17 - 4 = 13.
        stationRadius = (int) (getResources().getDisplayMetrics().density * 4 + dotHeight / 2);

        // The icon layout replaces every value set above.
        if (this.showIcons == true) {
            dotHeight = (int) (0.24 * viewHeight);
            trackHeight = (int) (0.38 * viewHeight);
            margin = (int) (0.16 * viewHeight);

            stationRadius = (int) (getResources().getDisplayMetrics().density * 3 + dotHeight / 2);
        }

        dotSize = (int) (dotHeight * 0.6);
        circleSize = (int) (dotHeight / 2 - getResources().getDisplayMetrics().density * 2);

        rebuildLegs();
    }
}
