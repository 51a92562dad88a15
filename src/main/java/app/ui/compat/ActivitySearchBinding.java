/*
 * Holds state for one of three unrelated roles, picked by kind. The constructor used sets the
 * kind: the views constructor gives kind 0, the two-list constructor kind 8, and the general
 * constructor any kind with an owner and a task. Only kind 3 uses the billing callbacks. They cast
 * owner to a BillingManager and update its serviceConnected flag and reconnectDelayMillis, so that
 * state is shared with the manager and with every later connection attempt.
 */
package app.ui.compat;

import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.melvovio.billing.BillingManager;

import java.util.ArrayList;

import billing.BillingRunnable;

/**
 * One holder shared by several callers; kind selects its role. Kind 3 listens for a
 * BillingManager's connection to Google Play: once connected it runs the task that waited for the
 * connection, a failed connection is reported to the manager's listener as a failed setup, and a
 * lost connection is tried again later, each time waiting twice as long (at most 15 minutes).
 * Kind 8 carries the product ids that a subscription screen asks Google Play about. Kind 0 holds
 * the views of layout activity_search (SearchActivity): the clear button, the search field and the
 * frame of the results fragment.
 */
public final class ActivitySearchBinding implements BillingClientStateListener {
    /**
     * Cap of 900,000 ms; the doubling in onBillingServiceDisconnected never stores more than this.
     */
    public static final long MAX_RECONNECT_DELAY_MILLIS = 15 * 60 * 1000L;

    public final int kind;
    public final Object owner;
    /**
     * For kind 3, a Runnable or null: it runs once the connection succeeds, and a failed
     * connection answers it with a purchase error.
     */
    public final Object task;
    /** Reloading the network data for a chosen id (ActionRunnable2 22): the context to read with. */
    public Object context;
    /** Kind 8: ids of subscription products and of one-time products. */
    public ArrayList subscriptionSkus;
    public ArrayList inAppSkus;
    /** Kind 0: the views of the search screen. */
    public LinearLayout root;
    public ImageButton clearButton;
    public EditText searchField;
    public FrameLayout resultsLayout;

    public ActivitySearchBinding(int kind, Object owner, Object task) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    public ActivitySearchBinding(ArrayList subscriptionSkus, ArrayList inAppSkus) {
        this(8, null, null);
        this.subscriptionSkus = subscriptionSkus;
        this.inAppSkus = inAppSkus;
    }

    public ActivitySearchBinding(LinearLayout root, ImageButton clearButton, EditText searchField, FrameLayout resultsLayout) {
        // The root is passed as owner too, so for kind 0 owner and root are the same object.
        this(0, root, null);
        this.root = root;
        this.clearButton = clearButton;
        this.searchField = searchField;
        this.resultsLayout = resultsLayout;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        BillingManager manager = (BillingManager) owner;
        Log.d("BillingManager", "Setup finished. Response code: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == 0) {
            manager.serviceConnected = true;
            // A success resets the backoff, so the next lost connection waits 1000 ms again
            // instead of its last doubled value.
            manager.reconnectDelayMillis = 1000;
            if (task != null) {
                ((Runnable) task).run();
            }
        } else {
            manager.serviceConnected = false;
            manager.listener.onBillingClientSetupFinished(false);
            // The queued query or purchase cannot run: its screen hears of it as a purchase error.
            if (task != null) {
                // Posted through the main handler, so it runs after this callback returns, on that
                // handler's thread; with no task there is nothing waiting to fail.
                manager.mainHandler.post(() -> manager.listener.onPurchaseError(billingResult.getResponseCode()));
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingManager manager = (BillingManager) owner;
        Log.w("BillingManager", "Billing service disconnected, reconnecting in " + manager.reconnectDelayMillis + " ms");
        manager.serviceConnected = false;
        manager.mainHandler.postDelayed(new BillingRunnable(manager, null, 0), manager.reconnectDelayMillis);
        // The delay just used is scheduled first and then doubled: 1000, 2000, 4000 and so on up
        // to 512,000 ms. The next doubling, 1,024,000, is capped to 900,000, which stays until a
        // successful setup.
        manager.reconnectDelayMillis = Math.min(manager.reconnectDelayMillis * 2, MAX_RECONNECT_DELAY_MILLIS);
    }

}
