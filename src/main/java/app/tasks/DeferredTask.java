/*
 * Does work only for action 3, where target must be an OverlayDrawer. Each run ages and prunes the
 * rings and may add one under the drawer's lock, redraws the view, then posts itself again after
 * 40 ms, so frames repeat until the task is removed from the handler.
 */
package app.tasks;

import app.geometry.OverlayItem;
import app.map.route.OverlayDrawer;

/**
 * A task posted again and again on a handler; action picks what it does. 3: one frame of a map
 * overlay's pulse: the current item's step goes round 0..49, a new ring starts every 25 frames,
 * each ring grows one step and is dropped at 50, the overlay view is redrawn, and the next frame is
 * posted. MapOverlayView.stopAnimation removes the task.
 */
public final class DeferredTask implements Runnable {
    private static final int STEPS = 50;
    private static final int RING_EVERY = 25;
    private static final long FRAME_MS = 40;

    public final Object target;
    public final int action;

    public DeferredTask(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 3) {
            OverlayDrawer drawer = (OverlayDrawer) target;
            OverlayItem item = drawer.getCurrentItem();
            synchronized (drawer) {
                // Walks from the end so that removing index i does not shift the rings still to be
                // visited.
                for (int i = drawer.items.size() - 1; i >= 0; i--) {
                    OverlayItem ring = (OverlayItem) drawer.items.get(i);
                    ring.step++;
                    if (ring.step >= STEPS) {
                        drawer.items.remove(i);
                    }
                }
                if (item != null) {
                    // Tested before the step advances, so rings start at steps 0 and 25: at step
                    // 24 no ring is added and the step becomes 25; at 25 one is added and it
                    // becomes 26; at 49 it wraps to 0.
                    if (item.step % RING_EVERY == 0) {
                        // Added after the ageing loop, so a new ring is first aged on the next
                        // frame.
                        drawer.items.add(new OverlayItem());
                    }
                    item.step = (item.step + 1) % STEPS;
                }
            }
            // The redraw is skipped while there is no view, but the next frame is still posted.
            if (drawer.overlayView != null) {
                drawer.overlayView.invalidate();
            }
            drawer.handler.postDelayed(this, FRAME_MS);
        }
    }
}
