/*
 * Process-wide hub for billing state. One lazily created instance holds the listener list, the
 * cached purchase list and the initialisation state that BillingUpdatesForwarder fills in, and it
 * answers purchase questions from that cache. Static helpers start eligibility checks by querying
 * details for one subscription ID and wrapping the caller's callback, map product details to short
 * period labels, and read remote-config flags. queryAvailableSubscriptions and refreshPurchases
 * check that billingManager is set; consumeSku and hasPurchasedFeature require it.
 */
package com.melvovio.subscription.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.melvovio.billing.BillingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.consent.CallbackHub;
import app.ui.CallbackWrapper;
import app.remoteconfig.RemoteConfig;
import com.android.billingclient.api.ProductDetails;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class SubscriptionManager {

    public static String currentSkuName = "";
    public static final String TAG = SubscriptionManager.class.getSimpleName();
    /**
     * getSubscriptionPeriod labels these non-subscription IDs "legacy". Its loop bound of 5
     * matches this array's length, so adding an entry also needs that bound raised.
     */
    public static final String[] LEGACY_SKUS = {"remove_ads", "first_last", "tube_exits", "lifetime_saver", "discount_lifetime_saver"};

    /**
     * Read by RemoteUpsellCallback: when the upsell is enabled and this is false, the free-trial
     * screen is skipped.
     */
    public static boolean isBillingEnabled = false;

    public static SubscriptionManager instance;
    public final BillingUpdatesForwarder billingListener;
    public final List<PurchaseListener> listeners;
    public BillingManager billingManager;
    public BillingHandler.InitialisationState state;
    /**
     * Raw list of Purchase objects. It starts empty, so the has* checks return false before the
     * first update, and the forwarder replaces it rather than merging into it.
     */
    public List purchases;
    public static Bundle pendingArgs = null;

    public HomeActivity homeActivity;

    public SubscriptionManager() {
        state = BillingHandler.InitialisationState.STATE_NONE;
        purchases = new ArrayList();
        // Each single call is synchronized, but compound steps such as contains-then-add, and
        // iteration, lock the list explicitly.
        listeners = Collections.synchronizedList(new ArrayList<>());
        billingListener = new BillingUpdatesForwarder(this);
    }

    public static void checkFreeTrialEligibility(FreeTrialCallback pendingFreeTrialCall) {
        ArrayList subsIds = new ArrayList<>();
        subsIds.add("v2_free_trial");

        // The empty one-time list limits the lookup to the free-trial subscription. Apart from the
        // queried ID, the two checks differ only in the wrapper's second argument, 1 here and 2 in
        // checkOffersEligibility.
        getInstance().queryAvailableSubscriptions(new CallbackWrapper(pendingFreeTrialCall, 1), subsIds, new ArrayList<>());
    }

    public static void checkOffersEligibility(OffersCallback offersCallback) {
        ArrayList subsIds = new ArrayList<>();
        // Users flagged by SubscriptionHelper.hasPurchases are checked against the annual plan;
        // everyone else is checked against the monthly plan.
        subsIds.add((SubscriptionHelper.hasPurchases ? SubscriptionHelper.ANNUAL_PLAN : SubscriptionHelper.MONTHLY_PLAN).id);

        getInstance().queryAvailableSubscriptions(new CallbackWrapper(offersCallback, 2), subsIds, new ArrayList<>());
    }

    public static void openManageSubscriptions(FragmentActivity activity) {
        Logger.debug(TAG, "openSubManageScreen");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        activity.startActivity(intent);
    }

    public static String getSubscriptionPeriod(ProductDetails subscription, String productId, String offerId) {
        String isFree = "";

        // Non-subscription products skip plan selection: IDs in LEGACY_SKUS map to "legacy" and
        // any other one-time product maps to "lifetime".
        if (!"subs".equalsIgnoreCase(subscription.getProductType())) {
            String[] list = LEGACY_SKUS;

            for (int i = 0; i < 5; ++i) {
                String sku = list[i];
                if (sku.equals(subscription.getProductId())) {
                    return "legacy";
                }
            }

            return "lifetime";
        }

        ProductDetails.SubscriptionOfferDetails productDetails = (ProductDetails.SubscriptionOfferDetails) SubscriptionHelper.selectPlans(subscription, productId, offerId).get(0);
        if (productDetails != null) {
            List<ProductDetails.PricingPhase> phases = productDetails.getPricingPhases().getPricingPhaseList();
            // The last pricing phase is the recurring one, so its period names the plan. A
            // zero-priced first phase adds the "_FT" suffix. For example, phases [free P1W, paid
            // P1Y] give "12M_FT", a single paid P1M phase gives "1M", and an unmapped period such
            // as "P2W" is returned unchanged.
            String billingPeriod = phases.get(phases.size() - 1).getBillingPeriod();
            if (phases.get(0).getPriceAmountMicros() == 0L) {
                isFree = "_FT";
            }

            if ("P1W".equals(billingPeriod)) {
                return "1W".concat(isFree);
            }

            if ("P1M".equals(billingPeriod)) {
                return "1M".concat(isFree);
            }

            if ("P3M".equals(billingPeriod)) {
                return "3M".concat(isFree);
            }

            if ("P6M".equals(billingPeriod)) {
                return "6M".concat(isFree);
            }

            if ("P1Y".equals(billingPeriod)) {
                return "12M".concat(isFree);
            }

            if ("P1YAO".equals(billingPeriod)) {
                return "12M_Remove_Ads".concat(isFree);
            }

            return billingPeriod;
        }

        return "unknown";
    }

    public static SubscriptionManager getInstance() {
        // Created on first use and kept in the static field; every caller must get this one
        // instance because the forwarder writes into it.
        if (instance == null) {
            instance = new SubscriptionManager();
        }

        return instance;
    }

    public static String getCurrentSku() {
        if (currentSkuName != null) {
            return currentSkuName;
        }

        return "";
    }

    public static boolean isSubscriptionUpsellEnabled() {
        return RemoteConfig.getInstance().remoteConfig.getBoolean("subscription_upsell_enabled");
    }

    public static boolean isOfferFreeTrialAfterOnboarding() {
        return RemoteConfig.getInstance().remoteConfig.getBoolean("offer_free_trial_after_onboarding");
    }

    public final void addListener(PurchaseListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so a listener registered twice gets each event once and
            // needs only one removeListener call.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void removeListener(PurchaseListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public final void consumeSku(String sku) {
        billingManager.consumeSkuAsync(sku);
    }

    public final boolean hasAnyPurchase() {
        return purchases.size() > 0;
    }

    /**
     * True while one of the cached purchases is still pending at Google Play (paid for, but not
     * yet through). BillingManager keeps pending purchases out of its own list, so only a queried
     * purchase list can hold one.
     */
    public final boolean hasPendingPurchase() {
        for (Object purchase : purchases) {
            if (((Purchase) purchase).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasSubscriptionPurchase() {
        Iterator it = purchases.iterator();

        while (it.hasNext()) {
            for (String sku : (ArrayList<String>) ((Purchase) it.next()).getProducts()) {
                // Matches any product of any cached purchase against a fixed set of subscription
                // IDs, skipping null IDs. "ads_only_yearly" is in the set, so an ads-only buyer
                // also counts here.
                if (sku != null && (sku.equals("standard_monthly") || sku.equals("standard_quarterly") || sku.equals("standard_annually") || sku.equals("v2_monthly") || sku.equals("melvovio_annual") || sku.equals("melvovio_monthly") || sku.equals("melvovio") || sku.equals("v2_annual") || sku.equals("v2_free_trial") || sku.equals("standard_weekly") || sku.equals("ads_only_yearly") || sku.equals("v2_monthly_inc_offers") || sku.equals("v2_annual_inc_offers"))) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean hasAdsOnlyPurchase() {
        Iterator it = purchases.iterator();

        while (it.hasNext()) {
            for (String sku : (ArrayList<String>) ((Purchase) it.next()).getProducts()) {
                if (sku.equals("ads_only_yearly")) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean hasPurchasedFeature(String feature) {
        // The billing manager's own answer comes first. The cache is a fallback that looks for the
        // feature string among each purchase's product IDs.
        if (billingManager.isFeaturePurchased(feature)) {
            return true;
        }

        List list = purchases;
        if (list != null) {

            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (((Purchase) it.next()).getProducts().contains(feature))
                    return true;
            }
        }

        return false;
    }

    public final void queryAvailableSubscriptions(SubscriptionsListCallback listener, List subsIds, List oneTimeIds) {
        Logger.debug(TAG, "getListOfAvailableSubscriptions subs[" + subsIds.size() + "] oneTimes[" + oneTimeIds.size() + "]");

        WeakReference<SubscriptionsListCallback> weakReference = new WeakReference<>(listener);

        // check if the billing setup is finished yet
        if (billingManager == null) {
            // With no billing manager, the caller gets onSubscriptionsUnavailable at once instead
            // of waiting.
            if (weakReference.get() != null) {
                weakReference.get().onSubscriptionsUnavailable();
            }
        } else {
            // Only the subscription IDs go into the query; the one-time IDs travel in CallbackHub
            // with the listener and its weak reference.
            billingManager.querySkuDetailsAsync(subsIds, new ArrayList<>(), new CallbackHub(this, oneTimeIds, listener, weakReference));
        }
    }

    public final void refreshPurchases() {

        // Does nothing, and gives callers no signal, when billing is unset or the service is not
        // connected.
        if (billingManager != null && billingManager.isIsServiceConnected()) {
            billingManager.queryPurchases();
        }
    }
}
