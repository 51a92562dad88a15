/*
 * A single mutable static slot: instance is null until assigned, and refreshListener holds
 * whichever screen set it last, replacing any earlier one.
 */
package app.upsell;

import com.melvovio.subscription.library.ScreenRefreshListener;

/**
 * The process-wide holder that HomeActivity sets at start: the upsell manager (an
 * app.ui.UpsellManager) that the subscription screens report to, and the subscription screen that
 * is open now, which registers itself as refreshListener so that a plan choice can close it.
 */
public final class UpsellController {
    public static UpsellController instance;

    public final Object upsellManager;
    public ScreenRefreshListener refreshListener;

    /**
     * The manager is fixed per holder, so a different manager needs a new UpsellController.
     */
    public UpsellController(Object upsellManager) {
        this.upsellManager = upsellManager;
    }
}
