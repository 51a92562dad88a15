/*
 * A Runnable whose run picks one of three jobs by kind and casts target to the type that job
 * needs. When SubscriptionHelper reports a valid configuration, the product lists come from the
 * layout config slots; otherwise they come from the default plans. Each id passes through add,
 * which sorts it into subscriptions or one-time products and drops repeats. Both lists go back
 * wrapped in a kind 8 ActivitySearchBinding.
 */
package com.google.firebase.inappmessaging.internal;

import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.melvovio.subscription.library.FreeTrialScreen;
import com.melvovio.subscription.library.PurchaseCallback;
import com.melvovio.subscription.library.PurchaseFlowListener;
import com.melvovio.subscription.library.PurchaseOverlay;
import com.melvovio.subscription.library.SubscriptionHelper;
import com.melvovio.subscription.library.SubscriptionItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.bridge.MultiRoleDispatcher;
import app.ui.compat.ActivitySearchBinding;
import uk.co.teldera.isubway.R;

/**
 * The app's own lambda holder (the shrinker placed it in this package); kind selects the lambda.
 * Kind 4 tells a purchase overlay's screen that the purchase animation has finished. Kind 7 shows
 * a FreeTrialScreen's offer once the trial product has been asked for. Kind 8 runs when the remote
 * config has been fetched: it lists the products that a subscription screen's cards show (the
 * layout config's android_id of each slot, else the default plans), subscriptions and one-time
 * products apart, and hands the lists to the screen's PurchaseCallback.
 */
public final class g_2 implements Runnable {
    /**
     * Slot names are read in this order; an id found under both centre and center is listed once
     * because add skips repeats.
     */
    public static final String[] SLOTS = {"left", "centre", "center", "right", "bottom"};

    public final Object target;
    public final int kind;

    public g_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                ((PurchaseFlowListener) ((PurchaseOverlay) target).listener).onComplete();
                return;
            case 7:
                showFreeTrial((FreeTrialScreen) target);
                return;
            default: {
                ArrayList<String> subscriptions = new ArrayList<>();
                ArrayList<String> oneTime = new ArrayList<>();
                if (SubscriptionHelper.hasValidConfiguration()) {
                    for (String slot : SLOTS) {
                        MultiRoleDispatcher config = SubscriptionHelper.readLayoutConfig(slot);
                        // A slot with no config or no android_id adds nothing, so a config naming
                        // no products gives two empty lists.
                        if (config != null && ((JSONObject) config.target).has("android_id")) {
                            add(((JSONObject) config.target).optString("android_id"), subscriptions, oneTime);
                        }
                    }
                } else {
                    for (SubscriptionItem plan : SubscriptionHelper.PLANS) {
                        add(plan.id, subscriptions, oneTime);
                    }
                }
                ((PurchaseCallback) target).onResult(new ActivitySearchBinding(subscriptions, oneTime));
            }
        }
    }

    /** A default plan's type decides the list; any other product is a subscription. */
    public static void add(String id, ArrayList<String> subscriptions, ArrayList<String> oneTime) {
        // Unknown ids default to subs. The loop does not stop at a match, so if two plans share an
        // id, the last one's type wins.
        String type = "subs";
        for (SubscriptionItem plan : SubscriptionHelper.PLANS) {
            if (plan.id.equals(id)) {
                type = plan.type;
            }
        }
        // Example: an id whose default plan has type inapp goes to oneTime, and the same id seen
        // again is not added twice.
        ArrayList<String> list = "inapp".equals(type) ? oneTime : subscriptions;
        if (!list.contains(id)) {
            list.add(id);
        }
    }

    /**
     * Without the trial product the user has no free trial today and the screen closes as after
     * "later". Otherwise it shows the trial's length and the price after it.
     */
    public static void showFreeTrial(FreeTrialScreen screen) {
        screen.loadingView.setVisibility(View.GONE);
        // A missing product and missing details both take the no-trial path.
        if (screen.trialProduct == null || screen.trialProduct.productDetails == null) {
            screen.primaryButton.setVisibility(View.GONE);
            screen.completeFreeTrial();
            return;
        }
        List<ProductDetails.SubscriptionOfferDetails> offers =
                SubscriptionHelper.selectPlans(screen.trialProduct.productDetails, screen.trialProduct.basePlanId, screen.trialProduct.offerId);
        // Uses the first offer selectPlans returns; of its phases, the first is read as the free
        // period and the last as the full price.
        List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
        String fullPrice = phases.get(phases.size() - 1).getFormattedPrice();
        String freePeriod = phases.get(0).getBillingPeriod();
        int days = 3;
        // Only a one-digit day count in an ISO 8601 period is read: P7D gives 7, while P14D and
        // P1W fail the check and keep the default 3.
        if (freePeriod.length() > 2 && freePeriod.charAt(2) == 'D' && Character.isDigit(freePeriod.charAt(1))) {
            days = Integer.parseInt(freePeriod.substring(1, 2));
        }
        screen.subtitleText.setText(screen.host.getString(R.string.free_trial_cancel_anytime));
        // A single phase has no free period before it, so the title shows only the price.
        if (phases.size() > 1) {
            screen.titleText.setText(screen.host.getString(R.string.free_trial_days_then_price, days, fullPrice));
        } else {
            screen.titleText.setText(fullPrice);
        }
        screen.setLoading(false, false);
    }
}
