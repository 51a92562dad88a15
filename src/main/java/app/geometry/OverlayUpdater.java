/*
 * Animates a map's centre with a Runnable that reposts itself on a shared main-thread Handler.
 * update copies the start point and the transformed target, and each call to run advances one
 * step. The static running field is shared by all instances, so a move started by any instance
 * stops the previous one.
 */
package app.geometry;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves a map's centre to a point in short steps on the main thread, so that a selected station
 * glides into view. One move runs at a time: a new move or reset() stops the one before, and
 * clear() lets go of the map it was moving.
 */
public final class OverlayUpdater implements Runnable {
    private static final int STEPS = 10;
    private static final long STEP_DELAY_MS = 20;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OverlayUpdater running;

    private MapViewCallbacks target;
    private MapLayer from;
    private MapLayer to;
    private int step;

    /**
     * Starts moving the centre of callbacks from where it is now to point, clamped by the map.
     */
    public void update(MapViewCallbacks callbacks, MapLayer point) {
        reset();
        MapLayer current = callbacks.getCurrent();
        target = callbacks;
        from = new MapLayer(current);
        // transform receives a copy, so the caller's point is not handed on. from is also a copy,
        // so later changes to the map's own point do not shift the start.
        to = callbacks.transform(new MapLayer(point));
        step = 0;
        running = this;
        handler.post(this);
    }

    @Override
    public void run() {
        step++;
        // Interpolates in integers: a move from 0 to 250 gives 25, 50 and so on, landing exactly
        // on 250 at step 10. Zoom takes its target value from the first step.
        MapLayer next = new MapLayer(from.x + (to.x - from.x) * step / STEPS, from.y + (to.y - from.y) * step / STEPS, to.zoom);
        target.bindTo(next);
        if (step < STEPS) {
            // Steps 1 to 9 each schedule the next one after 20 ms; step 1 runs at once, so a whole
            // move takes about 180 ms.
            handler.postDelayed(this, STEP_DELAY_MS);
        } else if (running == this) {
            running = null;
        }
    }

    /** Stops the move that is running, where it is. */
    public static void reset() {
        if (running != null) {
            handler.removeCallbacks(running);
        }
    }

    /** Forgets the last move and its map. */
    public static void clear() {
        if (running != null) {
            handler.removeCallbacks(running);
            running.target = null;
            running = null;
        }
    }
}
