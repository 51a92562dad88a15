/*
 * Base for map overlay drawers. It holds the overlay view, four paints, a Handler, a deferred
 * refresh task and the current item. Subclasses replace clearCurrentItem, getCurrentItem and
 * getMarkerResId; by default these only read or clear the stored currentItem field.
 */
package app.map.route;

import app.geometry.OverlayItem;
import app.tasks.DeferredTask;

import android.graphics.Paint;
import android.os.Handler;

import java.util.ArrayList;

import uk.co.teldera.isubway.ui.map.MapOverlayView;

public class OverlayDrawer {
    public OverlayItem currentItem;
    public Paint fillPaint;
    public MapOverlayView overlayView;
    public Paint borderPaint;
    public Paint linePaint;
    public Paint textPaint;
    public final Handler handler = new Handler();
    public final DeferredTask refreshTask = new DeferredTask(this, 3);

    public final ArrayList items = new ArrayList();

    public void clearCurrentItem() {
        this.currentItem = null;
    }

    public OverlayItem getCurrentItem() {
        return this.currentItem;
    }

    public int getMarkerResId() {
        return 2131099756;
    }
}
