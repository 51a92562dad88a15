/*
 * Runs a paywall of four plan cards: left, centre, right and bottom. bindViews finds the views,
 * attaches click listeners, observes selectedPlan and starts a remote config fetch with a
 * SubscriptionObserver. onSubscriptionsAvailable fills the four PurchaseOptionPopulator objects
 * from remote layout config or from SubscriptionHelper.PLANS, matches each to a store
 * ProductDetails and posts the highlighted card to selectedPlan. onPurchaseClick resolves an offer
 * token for the selected plan and passes it to the PurchaseOverlay, or fetches again while no
 * product details are loaded. updateButtons and reset send purchase failure and success analytics
 * by matching the selected plan against the plans array.
 */
package com.melvovio.subscription.library;

import app.bridge.MultiRoleDispatcher;
import app.remoteconfig.RemoteConfig;
import app.ui.LayoutChangeListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import uk.co.teldera.isubway.ui.HomeActivity;

public final class SubscriptionFragment
        implements SubscriptionViewCallbacks, SubscriptionsListCallback {

    /**
     * Index of the fallback plan given to the left card; the centre, right and bottom cards take
     * the fixed indices 1, 2 and 3.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set in bindViews, and onPurchaseClick returns early until then; it is also the lifecycle
     * owner for the selectedPlan observer.
     */
    public BaseSubscriptionFragment hostFragment;
    /**
     * Throttles purchase clicks; created in bindViews from the host's view lifecycle owner.
     */
    public ClickGuard lifecycleHelper;
    public ConstraintLayout layout;
    /**
     * Holds the card to buy. It is posted from onSubscriptionsAvailable and is null when no card
     * is highlighted, in which case onPurchaseClick, updateButtons and reset send nothing.
     */
    public final MutableLiveData<PurchaseOptionPopulator> selectedPlan =
            new MutableLiveData<>();
    public View leftCard, centreCard, rightCard, bottomCard;
    public ProgressBar progressBar;
    public Button continueButton, restoreButton;
    public PurchaseOverlay callbacks;
    /**
     * The four card models persist across product loads, so any field a later load does not
     * overwrite keeps its earlier value.
     */
    public final PurchaseOptionPopulator leftPlan = new PurchaseOptionPopulator();
    public final PurchaseOptionPopulator centrePlan = new PurchaseOptionPopulator();
    public final PurchaseOptionPopulator rightPlan = new PurchaseOptionPopulator();
    public final PurchaseOptionPopulator bottomPlan = new PurchaseOptionPopulator();

    /**
     * Holds the same four objects in left, centre, right, bottom order, but only once products
     * arrive, so the analytics loops skip null slots before that.
     */
    public final PurchaseOptionPopulator[] plans = new PurchaseOptionPopulator[4];
    /**
     * Set by showPaywall; decides the restore button's visibility in bindViews and which upgrade
     * event onPurchaseClick sends.
     */
    public boolean fromPrivacy = false;

    /**
     * Registered for the layout's global layout events in bindViews, with action code 5.
     */
    public final LayoutChangeListener layoutListener = new LayoutChangeListener(this, 5);

    @Override
    public final void showPaywall(FragmentActivity fragmentManager, ViewGroup containerElement, boolean isPrivacyPage) {
        // Only this flag takes effect here, and it must be set before bindViews reads it for the
        // restore button.
        fromPrivacy = isPrivacyPage;
        LayoutInflater.from(fragmentManager);
    }

    @Override
    public final void updateButtons(boolean purchaseFailed, boolean purchaseCancelled) {
        // Returns the continue button to its idle state after a purchase attempt ends or products
        // fail to load.
        progressBar.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
        // Animation loading errors are printed and swallowed, so the button still gets its text
        // and visibility.
        try {
            Animation shake = AnimationUtils.loadAnimation(continueButton.getContext(), R.anim.button_shake);
            // The shake starts 500 ms later, after the button has become visible again.
            continueButton.postDelayed(() -> {
                continueButton.startAnimation(shake);
            }, 500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // onPurchaseClick compares the button text with this same string resource to tell a retry
        // from a first attempt.
        continueButton.setText(2131952656);

        // Reports only failures that have a selected plan. The first card whose subscriptionPeriod
        // matches sends one event and the break stops the loop, so a period shared by two cards is
        // counted once.
        if (purchaseFailed && selectedPlan.getValue() != null) {
            for (PurchaseOptionPopulator populator : plans) {
                if (populator != null && selectedPlan.getValue().subscriptionPeriod.equals(populator.subscriptionPeriod)) {
                    Bundle payload = new Bundle();
                    payload.putString("product", populator.sku);
                    payload.putBoolean("cancelled", purchaseCancelled);
                    payload.putString("product_id", populator.subscriptionPeriod);
                    payload.putString("base_plan_id", populator.basePlanId);
                    SubscriptionHelper.sendAnalytic(payload, "Sub_PurchaseScreen_SubFail");
                    break;
                }
            }
        }
    }

    @Override
    public final void reset() {
        // Reports a purchase success. Cards are matched by the selected product's store id rather
        // than its configured period, and with no break every matching card sends its own event.
        if (selectedPlan.getValue() != null) {
            for (PurchaseOptionPopulator populator : plans) {
                if (populator != null && selectedPlan.getValue().productDetails.getProductId().equals(populator.subscriptionPeriod)) {
                    Bundle payload = new Bundle();
                    // When a home activity is available, the current sku also becomes a Firebase
                    // user property.
                    if (SubscriptionManager.getInstance().homeActivity != null) {
                        HomeActivity homeActivity = SubscriptionManager.getInstance().homeActivity;
                        String source = SubscriptionManager.getInstance().getCurrentSku();
                        FirebaseAnalytics.getInstance(homeActivity).setUserProperty("subscription_source", source);
                    }
                    // The source key is added only when the current sku is non-empty.
                    if (!SubscriptionManager.getInstance().getCurrentSku().equals("")) {
                        payload.putString("source", SubscriptionManager.getInstance().getCurrentSku());
                    }
                    if (SubscriptionManager.getInstance().pendingArgs != null) {
                        // The product keys put afterwards overwrite any same-named keys copied
                        // from pendingArgs.
                        payload.putAll(SubscriptionManager.getInstance().pendingArgs);
                    }
                    // Flags an introductory offer when the first offer has more than one pricing
                    // phase, for example a trial phase followed by the regular price. A non-null
                    // offer list must have at least one entry.
                    if (populator.productDetails.getSubscriptionOfferDetails() != null &&
                            populator.productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 1) {
                        payload.putBoolean("subscriptionHasIntroductoryOffer", true);
                    }
                    payload.putString("product", populator.sku);
                    payload.putString("product_id", populator.subscriptionPeriod);
                    payload.putString("base_plan_id", populator.basePlanId);
                    SubscriptionHelper.sendAnalytic(payload, "Sub_PurchaseScreen_SubSuccess");
                }
            }
        }
    }

    @Override
    public final void applyInsets() {
        Logger.debug("B", "onLayoutResized");
    }

    @Override
    public final void bindViews(BaseSubscriptionFragment rootView, View contentRoot,
                                PurchaseOverlay purchaseDialogCallbacks) {
        // Must run before any other method, since every view field, the click guard and the
        // callbacks are assigned here.
        hostFragment = rootView;
        // getViewLifecycleOwner needs the host's view to exist, so bindViews can only run once
        // that view is created.
        lifecycleHelper = new ClickGuard(hostFragment.getViewLifecycleOwner());
        layout = contentRoot.findViewById(R.id.constraint_layout);
        progressBar = contentRoot.findViewById(R.id.progress_bar);
        continueButton = contentRoot.findViewById(R.id.btn_continue);
        restoreButton = contentRoot.findViewById(R.id.restore_menu_button);
        leftCard = contentRoot.findViewById(2131362114);
        centreCard = contentRoot.findViewById(2131362110);
        rightCard = contentRoot.findViewById(2131362116);
        bottomCard = contentRoot.findViewById(2131362109);
        callbacks = purchaseDialogCallbacks;
        LottieAnimationView leftAnimation = contentRoot.findViewById(R.id.animation_view_left);
        leftPlan.animationView = leftAnimation;
        LottieAnimationView centreAnimation = contentRoot.findViewById(R.id.animation_view_centre);
        centrePlan.animationView = centreAnimation;
        LottieAnimationView rightAnimation = contentRoot.findViewById(R.id.animation_view_right);
        rightPlan.animationView = rightAnimation;
        LottieAnimationView bottomAnimation = contentRoot.findViewById(R.id.animation_view_bottom);
        bottomPlan.animationView = bottomAnimation;
        // Each card's offer container is stored on its populator alongside its animation view.
        leftPlan.offerContainer = contentRoot.findViewById(2131362754);
        centrePlan.offerContainer = contentRoot.findViewById(2131362752);
        rightPlan.offerContainer = contentRoot.findViewById(2131362755);
        bottomPlan.offerContainer = contentRoot.findViewById(2131362751);
        // Click codes: 0 is continue, 1 is restore, and 2 to 5 are the left, centre, right and
        // bottom cards.
        continueButton.setOnClickListener(new PlanClickListener(this, 0));
        // The condition reduces to hiding the restore button unless upsell is enabled and the
        // paywall came from the privacy page. For example, upsell on with fromPrivacy false hides
        // it, and upsell off hides it either way.
        if ((!fromPrivacy &&
                SubscriptionManager.isSubscriptionUpsellEnabled()) ||
                !SubscriptionManager.isSubscriptionUpsellEnabled()) {
            restoreButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden.
        restoreButton.setOnClickListener(new PlanClickListener(this, 1));
        leftCard.setOnClickListener(new PlanClickListener(this, 2));
        centreCard.setOnClickListener(new PlanClickListener(this, 3));
        rightCard.setOnClickListener(new PlanClickListener(this, 4));
        bottomCard.setOnClickListener(new PlanClickListener(this, 5));
        SubscriptionObserver listener = new SubscriptionObserver(this);
        Logger.debug("v", "getSkus");
        // The fetch callback wraps a SubscriptionObserver for this paywall with action code 8;
        // onPurchaseClick repeats the same fetch when no products are loaded.
        RemoteConfig.getInstance().fetch(new com.google.firebase.inappmessaging.internal.g_2(listener, 8));

        // Bound to hostFragment's lifecycle, so a posted plan reaches the observer only while the
        // host is started or resumed.
        selectedPlan.observe(hostFragment, new SubscriptionObserver(this));
        // The same layoutListener is added once per bindViews call.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // An ads-only purchase hides three more views and the restore button, overriding the
        // visibility chosen above.
        if (SubscriptionManager.getInstance().hasAdsOnlyPurchase()) {
            contentRoot.findViewById(2131362801).setVisibility(View.GONE);
            contentRoot.findViewById(2131362803).setVisibility(View.GONE);
            contentRoot.findViewById(2131362802).setVisibility(View.GONE);
            restoreButton.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onSubscriptionsAvailable(ArrayList gotSkus) {
        // Stays null when no card is highlighted; if several cards are highlighted, the last in
        // left, centre, right, bottom order wins.
        PurchaseOptionPopulator selectedSku = null;
        // An empty product list sends a warning, resets the button and leaves selectedPlan
        // untouched.
        if (gotSkus.size() == 0) {
            SubscriptionHelper.sendAnalyticEvent("WARNING_no_subscriptions_loaded");
            updateButtons(false, false);
        } else {
            Logger.debug("B", "onSubscriptionsReceivedFromBillingManager");
            Logger.debug("B", "onSubscriptionsReceivedFromBillingManager gotSkus " + gotSkus.toString());
            // Valid remote config drives each card; otherwise the fixed PLANS entries do.
            if (SubscriptionHelper.hasValidConfiguration()) {
                Logger.debug("B", "onSubscriptionsReceivedFromBillingManager valid remote config, setting up");

                //initialise the plan populators from remote config
                MultiRoleDispatcher leftConfig = SubscriptionHelper.readLayoutConfig("left");
                leftPlan.itemView = leftCard;
                // A card whose config is missing or lacks android_id keeps the values it held
                // before; only itemView is refreshed.
                if (leftConfig != null) {
                    if (((JSONObject) leftConfig.target).has("android_id")) {
                        Logger.debug("B", "left valid, init");
                        // optString(name) gives an empty string when the key is absent, while the
                        // form with a null fallback gives null. So a missing analytic_product_id
                        // leaves sku empty and triggers the derived name below.
                        leftPlan.highlighted = ((JSONObject) leftConfig.target).optBoolean("selected", false);
                        leftPlan.subscriptionPeriod = ((JSONObject) leftConfig.target).optString("android_id");
                        leftPlan.basePlanId = ((JSONObject) leftConfig.target).optString("base_plan_id", null);
                        leftPlan.offerId = ((JSONObject) leftConfig.target).optString("offer_id", null);
                        leftPlan.showBadge = ((JSONObject) leftConfig.target).optBoolean("show_popular", false);
                        leftPlan.showPriceBreakdown = ((JSONObject) leftConfig.target).optBoolean("show_monthly_breakdown", false);
                        leftPlan.sku = ((JSONObject) leftConfig.target).optString("analytic_product_id");
                    }
                }
                Logger.debug("B", "remote left [" + leftPlan.subscriptionPeriod + "] [" + leftPlan.sku + "]");
                MultiRoleDispatcher centreConfig = SubscriptionHelper.readLayoutConfig("centre");
                centrePlan.itemView = centreCard;
                if (centreConfig != null) {
                    if (((JSONObject) centreConfig.target).has("android_id")) {
                        Logger.debug("B", "centre valid, init");
                        centrePlan.highlighted = ((JSONObject) centreConfig.target).optBoolean("selected", false);
                        centrePlan.subscriptionPeriod = ((JSONObject) centreConfig.target).optString("android_id");
                        centrePlan.basePlanId = ((JSONObject) centreConfig.target).optString("base_plan_id", null);
                        centrePlan.offerId = ((JSONObject) centreConfig.target).optString("offer_id", null);
                        centrePlan.showBadge = ((JSONObject) centreConfig.target).optBoolean("show_popular", false);
                        centrePlan.showPriceBreakdown = ((JSONObject) centreConfig.target).optBoolean("show_monthly_breakdown", false);
                        centrePlan.sku = ((JSONObject) centreConfig.target).optString("analytic_product_id");
                    }
                }
                Logger.debug("B", "remote centre [" + centrePlan.subscriptionPeriod + "] [" + centrePlan.sku + "]");
                MultiRoleDispatcher rightConfig = SubscriptionHelper.readLayoutConfig("right");
                rightPlan.itemView = rightCard;
                if (rightConfig != null) {
                    if (((JSONObject) rightConfig.target).has("android_id")) {
                        Logger.debug("B", "right valid, init");
                        rightPlan.highlighted = ((JSONObject) rightConfig.target).optBoolean("selected", false);
                        rightPlan.subscriptionPeriod = ((JSONObject) rightConfig.target).optString("android_id");
                        rightPlan.basePlanId = ((JSONObject) rightConfig.target).optString("base_plan_id", null);
                        rightPlan.offerId = ((JSONObject) rightConfig.target).optString("offer_id", null);
                        rightPlan.showBadge = ((JSONObject) rightConfig.target).optBoolean("show_popular", false);
                        rightPlan.showPriceBreakdown = ((JSONObject) rightConfig.target).optBoolean("show_monthly_breakdown", false);
                        rightPlan.sku = ((JSONObject) rightConfig.target).optString("analytic_product_id");
                    }
                }
                Logger.debug("B", "remote right [" + rightPlan.subscriptionPeriod + "] [" + rightPlan.sku + "]");
                MultiRoleDispatcher bottomConfig = SubscriptionHelper.readLayoutConfig("bottom");
                bottomPlan.itemView = bottomCard;
                if (bottomConfig != null) {
                    if (((JSONObject) bottomConfig.target).has("android_id")) {
                        Logger.debug("B", "bottom valid, init");
                        bottomPlan.highlighted = ((JSONObject) bottomConfig.target).optBoolean("selected", false);
                        bottomPlan.subscriptionPeriod = ((JSONObject) bottomConfig.target).optString("android_id");
                        bottomPlan.basePlanId = ((JSONObject) bottomConfig.target).optString("base_plan_id", null);
                        bottomPlan.offerId = ((JSONObject) bottomConfig.target).optString("offer_id", null);
                        bottomPlan.showBadge = ((JSONObject) bottomConfig.target).optBoolean("show_popular", false);
                        bottomPlan.showPriceBreakdown = ((JSONObject) bottomConfig.target).optBoolean("show_monthly_breakdown", false);
                        bottomPlan.sku = ((JSONObject) bottomConfig.target).optString("analytic_product_id");
                    }
                }
                Logger.debug("B", "remote bottom [" + bottomPlan.subscriptionPeriod + "] [" + bottomPlan.sku + "]");
            } else {
                Logger.debug("B", "onSubscriptionsReceivedFromBillingManager invalid remote config, setting up defaults");
                //remote config is out of date or invalid, so fall back to the default plans
                SubscriptionManager.getInstance();
                // PLANS needs at least four entries, since indices 0 to 3 feed left, centre, right
                // and bottom; fewer entries throw IndexOutOfBoundsException.
                SubscriptionItem defaultSkus[] = SubscriptionHelper.PLANS;
                ArrayList<SubscriptionItem> defaults = new ArrayList<>(Arrays.asList(defaultSkus));
                Logger.debug("B", "onSubscriptionsReceivedFromBillingManager defaults are [" + defaults + "]");
                leftPlan.itemView = leftCard;
                // In the defaults, centre is the only highlighted card, so it becomes the selected
                // plan.
                leftPlan.highlighted = false;
                leftPlan.subscriptionPeriod = defaults.get(DEFAULT_INDEX).id;
                leftPlan.basePlanId = defaults.get(DEFAULT_INDEX).basePlanId;
                leftPlan.offerId = defaults.get(DEFAULT_INDEX).offerId;
                // The defaults never set sku, so a card keeps an earlier analytic name or gets one
                // derived below.
                leftPlan.showBadge = false;
                leftPlan.showPriceBreakdown = false;
                Logger.debug("B", "onSubscriptionsReceivedFromBillingManager default left [" + leftPlan.subscriptionPeriod + "][" + leftPlan.basePlanId + "][" + leftPlan.offerId + "] [" + leftPlan.sku + "]");
                centrePlan.itemView = centreCard;
                centrePlan.highlighted = true;
                centrePlan.subscriptionPeriod = defaults.get(1).id;
                centrePlan.basePlanId = defaults.get(1).basePlanId;
                centrePlan.offerId = defaults.get(1).offerId;
                // The badge and monthly breakdown are shown on the centre and bottom cards only.
                centrePlan.showBadge = true;
                centrePlan.showPriceBreakdown = true;
                Logger.debug("B", "onSubscriptionsReceivedFromBillingManager default centre [" + centrePlan.subscriptionPeriod + "][" + centrePlan.basePlanId + "][" + centrePlan.offerId + "] [" + centrePlan.sku + "]");
                rightPlan.itemView = rightCard;
                rightPlan.highlighted = false;
                rightPlan.subscriptionPeriod = defaults.get(2).id;
                rightPlan.basePlanId = defaults.get(2).basePlanId;
                rightPlan.offerId = defaults.get(2).offerId;
                rightPlan.showBadge = false;
                rightPlan.showPriceBreakdown = false;
                Logger.debug("B", "onSubscriptionsReceivedFromBillingManager default right [" + rightPlan.subscriptionPeriod + "][" + rightPlan.basePlanId + "][" + rightPlan.offerId + "] [" + rightPlan.sku + "]");
                bottomPlan.itemView = bottomCard;
                bottomPlan.highlighted = false;
                bottomPlan.subscriptionPeriod = defaults.get(3).id;
                bottomPlan.basePlanId = defaults.get(3).basePlanId;
                bottomPlan.offerId = defaults.get(3).offerId;
                bottomPlan.showBadge = true;
                bottomPlan.showPriceBreakdown = true;
                Logger.debug("B", "onSubscriptionsReceivedFromBillingManager default bottom [" + bottomPlan.subscriptionPeriod + "][" + bottomPlan.basePlanId + "][" + bottomPlan.offerId + "] [" + bottomPlan.sku + "]");
            }
            //match the populator data up with the products returned by the store
            plans[0] = leftPlan;
            // plans is first filled here, so its slots are null before any products arrive.
            plans[1] = centrePlan;
            plans[2] = rightPlan;
            plans[3] = bottomPlan;
            for (final PurchaseOptionPopulator populator : plans) {
                // Cards are matched to store products by subscriptionPeriod, which holds the
                // android_id or the default plan id.
                ProductDetails skuMatch = SubscriptionHelper.findProductBySku(populator.subscriptionPeriod, gotSkus);
                Logger.debug("B", "onSubscriptionsReceivedFromBillingManager sku match " + skuMatch.getProductId());
                populator.productDetails = skuMatch;
                // Only subscription products get an offer token here, taken from the first offer
                // selectPlans returns for the card's base plan and offer. Other product types keep
                // their previous token.
                if ("subs".equalsIgnoreCase(skuMatch.getProductType())) {
                    ArrayList<ProductDetails.SubscriptionOfferDetails> subOptions = SubscriptionHelper.selectPlans(skuMatch, populator.basePlanId, populator.offerId);
                    populator.offerToken = subOptions.get(0).getOfferToken();
                }
                // without an analytic suffix from the layout config, derive one from the product
                if (populator.sku == null || populator.sku.length() == 0) {
                    // For example, with analytic_product_id absent, sku is "" and is replaced by
                    // the period name SubscriptionManager derives from the product, base plan and
                    // offer.
                    Logger.debug("B", "onSubscriptionsReceivedFromBillingManager we don't have an analytic suffix for this sku, so add one");
                    populator.sku = SubscriptionManager.getInstance().getSubscriptionPeriod(skuMatch, populator.basePlanId, populator.offerId);
                    Logger.debug("B", "onSubscriptionsReceivedFromBillingManager new analytic for [" + skuMatch.getProductId() + "] is [" + populator.sku + "]");

                } else {
                    Logger.debug("B", "onSubscriptionsReceivedFromBillingManager analytic for [" + skuMatch.getProductId() + "] is [" + populator.sku + "]");
                }
                // Each highlighted card overwrites selectedSku, so the last one in array order is
                // posted.
                if (populator.highlighted) {
                    Logger.debug("B", "onSubscriptionsReceivedFromBillingManager sku selected " + populator.subscriptionPeriod);
                    selectedSku = populator;
                }
            }

            Logger.debug("B", "onSubscriptionsReceivedFromBillingManager postValue");
            // postValue hands the value to the main thread, so the observer runs after this method
            // returns.
            selectedPlan.postValue(selectedSku);
        }
    }

    @Override
    public final void onSubscriptionsUnavailable() {
        // Store products could not be loaded, so the button is reset without sending a failure
        // event.
        updateButtons(false, false);
    }

    public final boolean hasSkuDetails() {
        // True once any card has matched product details; false before the first load, which sends
        // purchase clicks to a refetch.
        return leftPlan.productDetails != null ||
                centrePlan.productDetails != null ||
                rightPlan.productDetails != null ||
                bottomPlan.productDetails != null;
    }

    public final void onPurchaseClick(View view) {
        // The vibration comes before the guard, so throttled taps still vibrate.
        SubscriptionHelper.vibrateShort(view.getContext());
        if (!lifecycleHelper.isClickAllowed()) {
            return;
        }
        // The click is registered before the null checks, so a tap that finds no host or plan
        // still counts toward the guard.
        lifecycleHelper.registerClick();
        if (hostFragment == null) {
            return;
        }
        PurchaseOptionPopulator selected = selectedPlan.getValue();
        if (selected == null) {
            return;
        }
        ProductDetails skuDetails = selected.productDetails;
        if (skuDetails == null) {
            return;
        }
        String basePlanId = selected.basePlanId;
        String offerId = selected.offerId;
        String offerToken = selected.offerToken;
        // Applies only when preferOffers is set and the product has more than one offer. For
        // example, offers with ids [null, a, b] end with offer b and its token, replacing the
        // configured offer.
        if (SubscriptionHelper.preferOffers) {
            // Go through all the available product offers and take the last one that has an offer id
            if (skuDetails.getSubscriptionOfferDetails() != null && skuDetails.getSubscriptionOfferDetails().size() > 1) {
                for (ProductDetails.SubscriptionOfferDetails sub : skuDetails.getSubscriptionOfferDetails()) {
                    if (sub.getOfferId() != null) {
                        offerToken = sub.getOfferToken();
                        offerId = sub.getOfferId();
                    }
                }
            }
        }
        String productId = skuDetails.getProductType();
        String sku = skuDetails.getProductId();
        // Without a token, a subscription recomputes it from selectPlans, but only when an offer
        // id is set; a base plan alone leaves it null.
        if (offerToken == null) {
            if ("subs".equalsIgnoreCase(productId)) {
                List<ProductDetails.SubscriptionOfferDetails> subscriptions = SubscriptionHelper.selectPlans(skuDetails, basePlanId, offerId);
                if (offerId != null) {
                    ProductDetails.SubscriptionOfferDetails selectedOffer = subscriptions.get(0);
                    if (selectedOffer != null) {
                        offerToken = selectedOffer.getOfferToken();
                    }
                }
            }
        }
        // A subscription cannot be bought without a token, so the click ends here; other product
        // types continue with a null token.
        if ((offerToken == null && "subs".equalsIgnoreCase(productId))) {
            Logger.error("B", "startSubscriptionFlow NO TOKEN [" + sku + "] basePlan[" + basePlanId + "] offer[" + offerId + "] token[" + offerToken + "]");
            return;
        }
        // The button shows the retry text after updateButtons, so this branch handles a second
        // attempt.
        if (continueButton.getText().equals(view.getContext().getString(2131952656))) {
            if (hasSkuDetails()) {
                // The retry path sends only the try-again event, never the upgrade event.
                SubscriptionHelper.sendAnalyticEvent("Sub_PurchaseScreen_TryAgainButton");
                continueButton.setVisibility(View.GONE);
                Logger.debug("B", "startSubscriptionFlow [" + sku + "] basePlan[" + basePlanId + "] offer[" + offerId + "] token[" + offerToken + "]");
                callbacks.showOverlay(hostFragment.getActivity(), skuDetails, offerToken);
            } else {
                // With no product details loaded, the spinner is shown and products are fetched
                // again while the button stays visible.
                progressBar.setVisibility(View.VISIBLE);
                SubscriptionObserver listener = new SubscriptionObserver(this);
                Logger.debug("v", "getSkus");
                RemoteConfig.getInstance().fetch(new com.google.firebase.inappmessaging.internal.g_2(listener, 8));
            }
        } else {
            if (hasSkuDetails()) {
                Bundle payload = new Bundle();
                // Cards are matched here by the product's store id. Each match sends an upgrade
                // event, whose name depends on whether the paywall came from the privacy page.
                for (PurchaseOptionPopulator populator : plans) {
                    if (populator != null && sku.equals(populator.subscriptionPeriod)) {
                        payload.putString("product", populator.sku);
                        payload.putString("product_id", populator.subscriptionPeriod);
                        payload.putString("base_plan_id", populator.basePlanId);
                        if (fromPrivacy) {
                            SubscriptionHelper.sendAnalytic(payload, "Welcome_Privacy_Subscribe_Upgrade");
                        } else {
                            SubscriptionHelper.sendAnalytic(payload, "Sub_PurchaseScreen_Upgrade");
                        }
                    }
                }
                // The button is hidden while the purchase overlay is shown.
                continueButton.setVisibility(View.GONE);
                Logger.debug("B", "startSubscriptionFlow [" + sku + "] basePlan[" + basePlanId + "] offerId[" + offerId + "] token[" + offerToken + "]");
                callbacks.showOverlay(hostFragment.getActivity(), skuDetails, offerToken);
            } else {
                // This is the same refetch as the retry branch, used when no card has product
                // details.
                progressBar.setVisibility(View.VISIBLE);
                SubscriptionObserver listener = new SubscriptionObserver(this);
                Logger.debug("v", "getSkus");
                RemoteConfig.getInstance().fetch(new com.google.firebase.inappmessaging.internal.g_2(listener, 8));
            }
        }
    }

}
