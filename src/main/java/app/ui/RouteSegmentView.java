/*
 * Draws a horizontal train of carriage segments and marks the carriages that appear in a LineList
 * of CarriageExit entries. onMeasure sets the size from the segment count and may shrink the
 * shared segment width until the train fits. onDraw then paints each segment in grey, with the
 * last one shaped as an arrow, and overlays the marked carriages with either a text label or a
 * numbered circle. Segment width and spacing are static fields, so every instance reads and
 * changes the same values.
 */
package app.ui;

import android.graphics.Color;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.exits.CarriageExit;
import app.exits.LineList;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class RouteSegmentView extends View {
    /**
     * This value is static, so setCarriageSpacing on one view changes the spacing that every
     * instance uses for drawing and measuring.
     */
    public static float carriageSpacing;
    /**
     * The constructor resets this to 96dp and onMeasure lowers it, so the latest view to be
     * created or measured sets the width that all instances draw with.
     */
    public static float segmentWidth;
    public static final float trackHeight;
    public static final float arrowIndent;
    public static final float circleDiameter;
    public static final float viewHeight;
    public static final float innerCircleDiameter;
    /**
     * The number of carriages drawn. Segment positions run from 0 to this value minus 1, from left
     * to right.
     */
    public final int segmentCount;
    public final Paint paint = new Paint();
    public final LineList routeLines;
    public boolean selected = false;
    public final String[] labels = new String[4];
    public int selectedColor = 0;
    public int activeColor = 0;
    public int inactiveColor = 0;
    public int textColor = 0;
    public final Rect textBounds = new Rect();

    public String explanation;

    static {
        // These values are in pixels at the current density. viewHeight equals circleDiameter, so
        // a circle drawn at the view's mid-height fills the whole height.
        segmentWidth = AppUtils.dpToPx(36.0F);
        carriageSpacing = AppUtils.dpToPx(1.0F);
        trackHeight = AppUtils.dpToPx(20.0F);
        arrowIndent = AppUtils.dpToPx(8.0F);
        circleDiameter = AppUtils.dpToPx(26.0F);
        viewHeight = AppUtils.dpToPx(26.0F);
        innerCircleDiameter = AppUtils.dpToPx(24.0F);
    }

    public RouteSegmentView(Context context, SubwayDataManager manager, int carriageNo, LineList routeLineList) {
        super(context);
        this.labels[0] = this.getContext().getString(2131951780);
        this.labels[1] = this.getContext().getString(2131952018);
        this.labels[2] = this.getContext().getString(2131952178);
        this.labels[3] = this.getContext().getString(2131951806);
        this.selectedColor = ContextCompat.getColor(this.getContext(), 2131099752);
        this.activeColor = ContextCompat.getColor(this.getContext(), 2131099722);
        this.textColor = ContextCompat.getColor(this.getContext(), 2131099723);
        // Because this is set to true, marked carriages get the filled label style unless the
        // field is changed later.
        this.selected = true;
        this.inactiveColor = ContextCompat.getColor(context, 2131099724);
        this.segmentCount = carriageNo;
        this.routeLines = routeLineList;
        // This overrides the 36dp value set in the static block and applies to every instance.
        segmentWidth = AppUtils.dpToPx(96);
    }

    public final void drawSegment(int segment, float xOffset, float yOffset, Canvas canvas, Paint.Style style) {
        Paint paint = this.paint;
        paint.setStyle(style);
        // Every segment except the last is a plain rectangle. The last one, which is carriage 1 in
        // onDraw's numbering, becomes an arrow.
        if (segment < this.segmentCount - 1) {
            canvas.drawRect(xOffset, yOffset, segmentWidth + xOffset, yOffset + trackHeight, paint);
        } else {
            // Last segment is drawn as an arrow
            Path path = new Path();
            path.moveTo(xOffset, yOffset);
            // With the constructor's 96dp width, an 8dp indent and a 20dp track, the shoulders sit
            // at x+88dp and the tip at x+96dp, halfway down the track.
            path.lineTo(segmentWidth - arrowIndent + xOffset, yOffset);
            path.lineTo(segmentWidth + xOffset, yOffset + trackHeight / 2.0F);
            path.lineTo(segmentWidth - arrowIndent + xOffset, yOffset + trackHeight);
            path.lineTo(xOffset, yOffset + trackHeight);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public String getExplanation() {
        return this.explanation;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        this.setBackgroundColor(0);
        // The track is centred vertically: (26dp − 20dp) / 2 = 3dp from the top.
        float trackOffset = (viewHeight - trackHeight) / 2.0F;
        // The first segment starts 4px in from the left edge.
        float segmentXOffset = 4.0F;

        // Nothing is drawn when any entry is numbered -2
        Iterator items = this.routeLines.items.iterator();
        while (items.hasNext()) {
            int segmentNo = ((CarriageExit) items.next()).number;
            if (segmentNo == -2) {
                return;
            }
        }

        int position = 0;

        // Each pass first draws the grey segment. It then looks for an exit on this carriage and,
        // if one is found, paints over the segment.
        while(position < this.segmentCount) {
            int carriageNo;
            CarriageExit carriage;


            Paint paint = this.paint;
            paint.setColor(this.inactiveColor);
            paint.setAntiAlias(true);
            this.drawSegment(position, segmentXOffset, trackOffset, canvas, Paint.Style.FILL);
            // Carriages are numbered from the right. With 4 segments, position 0 is carriage 4 and
            // position 3 is carriage 1.
            carriageNo = this.segmentCount - position;
            ArrayList items_2 = this.routeLines.items;
            carriage = null;
            Iterator exits = items_2.iterator();

            // Only the first entry whose number matches is used, so a later duplicate for the same
            // carriage is ignored.
            while(exits.hasNext()) {
                CarriageExit carriageItem = (CarriageExit) exits.next();
                if (carriageItem.number == carriageNo) {
                    carriage = carriageItem;
                    break;
                }
            }

            if (carriage != null) {
                String label;
                if (this.selected) {
                    paint.setColor(this.activeColor);
                    // The segment shape is filled in the active colour and then outlined in the
                    // selected colour, with a 3px stroke.
                    this.drawSegment(position, segmentXOffset, trackOffset, canvas, Paint.Style.FILL);
                    paint.setColor(this.selectedColor);
                    paint.setStrokeWidth(3.0F);
                    this.drawSegment(position, segmentXOffset, trackOffset, canvas, Paint.Style.STROKE);
                    paint.setColor(this.textColor);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(AppUtils.dpToPx(12.0F));
                    // labels has four entries: the first is for every carriage, carriages 1 to 3
                    // take their own, and carriages from 4 on take the last.
                    label = this.labels[Math.min(carriageNo, this.labels.length - 1)];
                    // When the list holds one entry per carriage, the first label overrides the
                    // carriage's own label.
                    if (items_2.size() == this.segmentCount) {
                        label = this.labels[0];
                    }

                    paint.getTextBounds(label, 0, label.length(), this.textBounds);
                    // The text is centred horizontally on the segment. The baseline is (ascent +
                    // circleDiameter) / 2, which centres the text in the view's height.
                    canvas.drawText(label, (int) (segmentWidth / 2.0F - (float) this.textBounds.centerX() + segmentXOffset), (int) ((-this.textBounds.top + circleDiameter) / 2.0F), paint);
                } else {
                    // This style draws a grey disc with a white inner disc of 24dp, leaving a 1dp
                    // grey ring, and writes the carriage number in black at 20dp.
                    paint.setColor(Color.GRAY);
                    canvas.drawCircle(segmentXOffset + segmentWidth / 2.0F, viewHeight / 2.0F, circleDiameter / 2.0F, paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(segmentXOffset + segmentWidth / 2.0F, viewHeight / 2.0F, innerCircleDiameter / 2.0F, paint);
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(AppUtils.dpToPx(20.0F));
                    label = "" + carriage.number;
                    paint.getTextBounds(label, 0, label.length(), this.textBounds);
                    canvas.drawText(label, (int) (segmentWidth / 2.0F - (float) this.textBounds.centerX() + segmentXOffset), (int) ((-this.textBounds.top + circleDiameter) / 2.0F), paint);
                }
            }

            // The next segment starts one segment width plus the carriage spacing further right.
            segmentXOffset += segmentWidth + carriageSpacing;
            ++position;
        }

    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural width is the count times the width plus spacing. For example, 4 × (96 + 1) =
        // 388px at density 1.
        int suggestedWidth = (int)((float)this.segmentCount * (segmentWidth + carriageSpacing));
        int suggestedHeight = (int)viewHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        // EXACTLY takes the parent's size, AT_MOST caps the natural size at it, and UNSPECIFIED
        // keeps the natural size. Height follows the same rule below.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(suggestedWidth, widthSize);
        } else {
            width = suggestedWidth;
        }

        // Shrink the segments until they fit the available width
        while(widthMode != MeasureSpec.UNSPECIFIED && (float)((int)((float)this.segmentCount * (segmentWidth + carriageSpacing))) > (float)widthSize) {
            // Shrinks 1px per pass, against widthSize unless the mode is unspecified. For example, at density 1
            // with 4 carriages, 96px width and 1px spacing give 388 against 360, so the width
            // stops at 89 (4 × 90 = 360).
            --segmentWidth;
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(suggestedHeight, heightSize);
        } else {
            height = suggestedHeight;
        }

        // The width set here is computed before the shrink loop above, so it does not reflect the
        // narrower segments.
        this.setMeasuredDimension(width, height);
    }

    public void setCarriageSpacing(int spacing) {
        // The value is given in dp, converted to pixels, and stored in the static field that all
        // instances share.
        carriageSpacing = AppUtils.dpToPx(spacing);
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
}
