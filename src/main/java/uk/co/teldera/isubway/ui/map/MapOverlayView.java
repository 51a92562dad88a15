/*
 * Draws pulsing station markers over a map: each OverlayDrawer in the shared overlays list
 * supplies a current item and a set of animation items, and onDraw maps the current item's map
 * position to screen pixels through offset, margin and scale before painting expanding rings and
 * three concentric discs there. startAnimation and stopAnimation post or remove each drawer's
 * refreshTask on its handler, with the running flag keeping them paired, and refreshOverlays or
 * clearOverlays drop what is shown. The list-handling methods are synchronized on the view; in
 * edit mode no list or paint is created and onDraw draws nothing.
 */
package uk.co.teldera.isubway.ui.map;

import androidx.core.content.ContextCompat;

import app.geometry.MapLayer;
import app.geometry.OverlayItem;

import app.map.route.JourneyOverlay;
import app.map.route.OverlayDrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import uk.co.teldera.isubway.utils.AppUtils;

public class MapOverlayView extends View {
    /**
     * Drawers in draw order; the route and selected-station lookups return the first match in this
     * order.
     */
    public final ArrayList<OverlayDrawer> overlays;
    public final Paint paint;
    /**
     * Subtracted together with offset from an item's map position before scaling, so the pair
     * fixes which map point lands at the view's origin.
     */
    public MapLayer margin;
    public MapLayer offset;
    /**
     * Pixels per map unit, applied after the offset and margin are removed.
     */
    public float scale;
    /**
     * True while refresh tasks are posted; guards startAnimation and stopAnimation against acting
     * twice.
     */
    public boolean running;

    public MapOverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        synchronized (this) {
            // The layout preview skips the list and paint, leaving both final fields null; onDraw
            // checks isInEditMode again for that reason.
            if (!isInEditMode()) {
                ArrayList<OverlayDrawer> arrayList = new ArrayList<>();
                overlays = arrayList;
                paint = new Paint();
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);
            } else {
                overlays = null;
                paint = null;
            }
        }
    }

    /**
     * Resets every drawer's current item, paints the background with a colour resource and then
     * empties the list, so later draws and animation calls see no drawers.
     */
    public final synchronized void clearOverlays() {
        refreshOverlays();
        setBackgroundColor(ContextCompat.getColor(getContext(), 2131100654));
        for (OverlayDrawer currentOverlay : overlays) {
            currentOverlay.getClass();
        }
        overlays.clear();
    }

    /**
     * Leaves the drawers in place but clears their current items, which makes onDraw skip them
     * until an item is set again.
     */
    public final synchronized void refreshOverlays() {
        Iterator it = overlays.iterator();
        while (it.hasNext()) ((OverlayDrawer) it.next()).clearCurrentItem();
    }

    /**
     * Posts each drawer's refreshTask once; without the running check a second call would queue a
     * second copy per drawer. Drawers added after this call are not posted.
     */
    public final synchronized void startAnimation() {
        if (!running) {
            Iterator it = overlays.iterator();
            while (it.hasNext()) {
                OverlayDrawer overlayDrawer = (OverlayDrawer) it.next();
                overlayDrawer.handler.post(overlayDrawer.refreshTask);
            }
            running = true;
        }
    }

    /**
     * Removes pending refreshTask callbacks from each drawer's handler; calls while not running do
     * nothing.
     */
    public final synchronized void stopAnimation() {
        if (running) {
            running = false;
            for (OverlayDrawer currentOverlay : overlays) {
                currentOverlay.handler.removeCallbacks(currentOverlay.refreshTask);
            }
        }
    }

    /**
     * Pixels per dp, used to pad the marker box in onDraw.
     */
    public float getDensityScale() {
        return getResources().getDisplayMetrics().density;
    }

    public Paint getPaint() {
        return paint;
    }

    public JourneyOverlay getRouteOverlay() {
        for (OverlayDrawer overlayDrawer : overlays) {
            if (overlayDrawer instanceof JourneyOverlay) return (JourneyOverlay) overlayDrawer;
        }
        return null;
    }

    /**
     * Returns the first non-null drawer of any type, not a particular kind of overlay; null when
     * the list is empty or holds only nulls.
     */
    public OverlayDrawer getSelectedStationOverlay() {
        for (OverlayDrawer overlayDrawer : overlays) {
            if (overlayDrawer != null) return overlayDrawer;
        }
        return null;
    }

    /**
     * Runs per frame; each drawer with a drawable current item gets its pulse rings first and the
     * marker discs on top, so the later discs cover the ring centres.
     */
    @Override 
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            for (OverlayDrawer overlayDrawer : overlays) {
                if (getContext() != null) {
                    getContext();
                    // Only items whose kind is not -1 are drawn.
                    if (overlayDrawer.getCurrentItem() != null && overlayDrawer.getCurrentItem().kind != -1) {
                        MapOverlayView overlayView = overlayDrawer.overlayView;
                        OverlayItem currentItem = overlayDrawer.getCurrentItem();
                        overlayView.getClass();
                        // Screen bounds of the current item, padded by one density unit
                        RectF rect = new RectF();
                        // Example: x=120, offset.x=100, margin.x=10 and scale 2 give
                        // left=right=20, and at density 2 the box spans 18 to 22. If offset or
                        // margin is null, the box stays empty at the origin.
                        if (!(currentItem == null || overlayView.offset == null || overlayView.margin == null)) {
                            float f = currentItem.x - (overlayView.offset.x + overlayView.margin.x);
                            float f2 = currentItem.y - (overlayView.offset.y + overlayView.margin.y);
                            float f3 = overlayView.scale;
                            float f4 = f * f3;
                            float f5 = f2 * f3;
                            rect.left = f4;
                            rect.top = f5;
                            rect.right = f4;
                            rect.bottom = f5;
                            // One dp of padding on each side, so the box is two dp wide around the
                            // point.
                            float densityScale = overlayView.getDensityScale() * 1.0f;
                            rect.left -= densityScale;
                            rect.top -= densityScale;
                            rect.right += densityScale;
                            rect.bottom += densityScale;
                        }
                        // Nothing is drawn for an item whose padded box lies outside the canvas
                        // clip.
                        if (!canvas.quickReject(rect.left, rect.top, rect.right, rect.bottom, Canvas.EdgeType.AA) && overlayDrawer.getCurrentItem() != null) {
                            // Expanding, fading pulse rings
                            Iterator iterator = overlayDrawer.items.iterator();
                            while ((iterator.hasNext())) {
                                OverlayItem mapPoint = (OverlayItem) iterator.next();
                                // The ring at step s has radius 3s dp and alpha (50-s)/50*255, so
                                // s=10 draws 30 dp at alpha 204. Steps of 50 or more draw no ring.
                                if (mapPoint.step < 50) {
                                    // Paints are created lazily and kept on the drawer, so they
                                    // persist across frames.
                                    if (overlayDrawer.linePaint == null) {
                                        overlayDrawer.linePaint = new Paint();
                                        overlayDrawer.linePaint.setStrokeWidth(AppUtils.dpToPx(5.0f));
                                        overlayDrawer.linePaint.setAntiAlias(true);
                                    }
                                    // Multiplying by opaque black zeroes the paint's own RGB and
                                    // adding the marker colour replaces it, so the ring takes the
                                    // drawer's marker colour while keeping the alpha set below.
                                    overlayDrawer.linePaint.setColorFilter(new LightingColorFilter(-16777216,
                                            ContextCompat.getColor(overlayDrawer.overlayView.getContext(), overlayDrawer.getMarkerResId())));
                                    Paint paint = overlayDrawer.linePaint;
                                    int i = mapPoint.step * 3;
                                    // The gradient radius is one dp larger than the ring because
                                    // RadialGradient rejects a radius of zero, which step 0
                                    // would give.
                                    paint.setShader(new RadialGradient(rect.centerX(), rect.centerY(), AppUtils.dpToPx(i + 1), 0,
                                            -16777216, Shader.TileMode.MIRROR));
                                    overlayDrawer.linePaint.setAlpha((int) (((50.0d - (double) mapPoint.step) / 50.0d) * 255.0d));
                                    float centerX = rect.centerX();
                                    float centerY = rect.centerY();
                                    // The paint keeps the default fill style, so this is a filled
                                    // disc whose gradient runs from transparent at the centre to
                                    // the marker colour at the rim, which reads as a ring.
                                    canvas.drawCircle(centerX, centerY, AppUtils.dpToPx(i), overlayDrawer.linePaint);
                                }
                            }
                            // The marker itself: a white 8 dp disc, a 7 dp disc in the marker
                            // colour inside it, and a white 5 dp dot whose alpha pulses.
                            float centerX2 = rect.centerX();
                            float centerY2 = rect.centerY();
                            float dpToPx = AppUtils.dpToPx(8.0f);
                            if (overlayDrawer.fillPaint == null) {
                                overlayDrawer.fillPaint = new Paint();
                                overlayDrawer.fillPaint.setAntiAlias(true);
                                overlayDrawer.fillPaint.setColor(-1);
                            }
                            canvas.drawCircle(centerX2, centerY2, dpToPx, overlayDrawer.fillPaint);
                            float centerX3 = rect.centerX();
                            float centerY3 = rect.centerY();
                            float dpToPx2 = AppUtils.dpToPx(7.0f);
                            if (overlayDrawer.borderPaint == null) {
                                overlayDrawer.borderPaint = new Paint();
                                overlayDrawer.borderPaint.setAntiAlias(true);
                            }
                            // The tint is rebuilt each frame from getMarkerResId, so a change of
                            // marker colour shows on the next draw.
                            overlayDrawer.borderPaint.setColorFilter(new LightingColorFilter(-16777216,
                                    ContextCompat.getColor(overlayDrawer.overlayView.getContext(), overlayDrawer.getMarkerResId())));
                            canvas.drawCircle(centerX3, centerY3, dpToPx2, overlayDrawer.borderPaint);
                            float centerX4 = rect.centerX();
                            float centerY4 = rect.centerY();
                            float dpToPx3 = AppUtils.dpToPx(5.0f);
                            if (overlayDrawer.textPaint == null) {
                                overlayDrawer.textPaint = new Paint();
                                overlayDrawer.textPaint.setAntiAlias(true);
                                overlayDrawer.textPaint.setColor(-1);
                            }
                            Paint textPaint = overlayDrawer.textPaint;
                            // Inner dot alpha oscillates with the animation step
                            int i2;
                            if (overlayDrawer.getCurrentItem() == null) {
                                // Fixed alpha of 125 when the current item reads as null here.
                                i2 = 125;
                            } else {
                                int i3 = overlayDrawer.getCurrentItem().step;
                                // This folds the step around 25 into a triangle wave. For example, step 10
                                // and step 40 both give alpha 204, and step 25 gives 128, the faintest
                                // point.
                                if (i3 > 25) i3 = 25 - (i3 - 25);
                                i2 = 255 - ((i3 * 255) / 50);
                            }
                            textPaint.setAlpha(i2);
                            canvas.drawCircle(centerX4, centerY4, dpToPx3, overlayDrawer.textPaint);
                        }
                    }
                }
            }
        }
    }

    @Override 
    public void setBackground(Drawable drawable) {
        super.setBackground(drawable);
    }
}
