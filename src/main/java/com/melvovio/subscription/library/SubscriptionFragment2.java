/*
 * Controller for a three-card subscription purchase screen, driven by a SubscriptionDialogFragment
 * through the flow callbacks. showPurchaseScreen inflates the layout into the given container and
 * records whether this is the welcome flow. launchBillingFlow then binds the views, click
 * listeners and card markers, starts a product-list request through RemoteConfig, and begins
 * observing selectedSku, a LiveData holding the chosen card or null. When subscriptions arrive,
 * onSubscriptionsAvailable fills the left, center and right PurchaseCardPopulator objects from
 * remote config or from SubscriptionHelper.PLANS, attaches ProductDetails and offer tokens, and
 * posts the selected card. onSubscribeClicked reads that selection to send analytics and open the
 * purchase overlay, setLoading puts the button into a retry state whose text onSubscribeClicked
 * branches on, and dismiss2 reports a successful purchase.
 */
package com.melvovio.subscription.library;

import app.bridge.TaggedHolder;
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class SubscriptionFragment2 implements SubscriptionFlowCallbacks, SubscriptionsListCallback {

    /**
     * Set by launchBillingFlow; onSubscribeClicked stops while this is null, and its activity
     * hosts the purchase overlay.
     */
    public SubscriptionDialogFragment fragment;
    /**
     * Opens the purchase overlay with the chosen ProductDetails and offer token; set in
     * launchBillingFlow.
     */
    public PurchaseOverlay purchaseLauncher;

    public ConstraintLayout rootLayout;
    public Button subscribeButton;
    public View leftCard;
    public View centerCard;
    public View rightCard;
    public ProgressBar progressBar;
    public Button secondaryButton;
    /**
     * Set by showPurchaseScreen before launchBillingFlow reads it. It decides whether the
     * secondary button can show and which upgrade analytic event name is sent.
     */
    public boolean welcomeFlow;

    // The currently selected product card
    public final androidx.lifecycle.MutableLiveData selectedSku = new androidx.lifecycle.MutableLiveData();

    // what are we showing in the three skus?
    public final PurchaseCardPopulator leftProduct = new PurchaseCardPopulator();
    /**
     * The three cards are long-lived objects reused on every product-list callback, so any field a
     * call does not overwrite keeps the value from an earlier call.
     */
    public final PurchaseCardPopulator centerProduct = new PurchaseCardPopulator();
    public final PurchaseCardPopulator rightProduct = new PurchaseCardPopulator();

    /**
     * Filled only by onSubscriptionsAvailable when the list is non-empty; until then every slot is
     * null, which is why the loops over it check for null.
     */
    public final PurchaseCardPopulator[] products = new PurchaseCardPopulator[3];

    /**
     * Created on each launchBillingFlow with the dialog's view lifecycle owner; onSubscribeClicked
     * consults it before acting.
     */
    public ClickGuard clickGuard;

    /**
     * Registered on rootLayout's view tree in launchBillingFlow, so it is notified on every global
     * layout pass.
     */
    public final LayoutChangeListener layoutListener;

    public static final int DEFAULT_INDEX = 0;

    public SubscriptionFragment2(){
        welcomeFlow = false;
        layoutListener = new LayoutChangeListener(this, 6);
    }

    /**
     * Only inflates and adds the layout and stores isWelcome. Views are bound later in
     * launchBillingFlow, so this must be called first.
     */
    @Override
    public final void showPurchaseScreen(androidx.fragment.app.FragmentActivity activity, ViewGroup container, boolean isWelcome){
        welcomeFlow = isWelcome;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_subscription_purchase2, null);
        container.addView(rootView);
    }

    /**
     * Must follow showPurchaseScreen, because it finds views under root and reads welcomeFlow. It
     * keeps the dialog and overlay for onSubscribeClicked, then requests products and starts
     * observing the selection.
     */
    @Override
    public final void launchBillingFlow(SubscriptionDialogFragment dlg, View root, PurchaseOverlay overlay) {
        this.fragment = dlg;
        clickGuard = new ClickGuard(dlg.getViewLifecycleOwner());

        rootLayout = root.findViewById(R.id.root);
        progressBar = root.findViewById(R.id.progress_bar);
        subscribeButton = root.findViewById(R.id.subscribeButton);
        secondaryButton = root.findViewById(R.id.secondaryButton);

        leftCard = root.findViewById(R.id.left);
        centerCard = root.findViewById(R.id.product);
        rightCard = root.findViewById(R.id.right);

        this.purchaseLauncher = overlay;

        // Each card's marker animation is stored on its populator: left gets marker_1, center gets
        // marker and right gets marker_2.
        LottieAnimationView animationView = root.findViewById(R.id.marker_1);
        leftProduct.animationView = animationView;
        animationView = root.findViewById(R.id.marker);
        centerProduct.animationView = animationView;
        animationView = root.findViewById(R.id.marker_2);
        rightProduct.animationView = animationView;

        // All five clickable views share SubscriptionClickListener, told apart by the index passed
        // along with this controller.
        subscribeButton.setOnClickListener(new SubscriptionClickListener(this, 0));

        // The condition reduces to hiding the button unless upsell is enabled and this is the
        // welcome flow. A welcome flow with upsell enabled keeps it visible; a non-welcome flow
        // with upsell enabled, or upsell disabled in either flow, hides it.
        if( (!welcomeFlow && SubscriptionManager.isSubscriptionUpsellEnabled()) || !SubscriptionManager.isSubscriptionUpsellEnabled()){
            secondaryButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden.
        secondaryButton.setOnClickListener(new SubscriptionClickListener(this, 1));

        // Clicking on a subscription card
        leftCard.setOnClickListener(new SubscriptionClickListener(this, 2));
        centerCard.setOnClickListener(new SubscriptionClickListener(this, 3));
        rightCard.setOnClickListener(new SubscriptionClickListener(this, 4));

        // request the product list
        InventoryObserver skuCallback = new InventoryObserver(this);
        Logger.debug("v", "getSkus");
        RemoteConfig.getInstance().fetch(new com.google.firebase.inappmessaging.internal.g_2(skuCallback, 8));

        // A second InventoryObserver watches the selection with the dialog as lifecycle owner, so
        // LiveData delivers changes only while the dialog is at least started and drops the
        // observer when it is destroyed.
        selectedSku.observe(dlg, new InventoryObserver(this));
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Puts the screen into its retry state whatever the arguments: the progress bar is hidden, the
     * subscribe button is shown with the retry text that onSubscribeClicked compares against, and
     * a pulse animation is posted 500 ms later. With animate set and a card selected, it also
     * sends one Sub_PurchaseScreen_SubFail event carrying isUserCancelled, for the first card
     * whose product id matches, and then returns.
     */
    @Override
    public final void setLoading(boolean animate, boolean isUserCancelled){
        progressBar.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.VISIBLE);
        // Loading or posting the animation is wrapped, so a failure there only prints a stack
        // trace and the button is still reset.
        try {
            Animation btnAnim = AnimationUtils.loadAnimation(subscribeButton.getContext(),R.anim.pulse);
            subscribeButton.postDelayed(new com.applovin.impl.sdk.nativeAd.e_2(16, this, btnAnim), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        subscribeButton.setText(R.string.retry);
        if(animate){
            PurchaseCardPopulator  selected = (PurchaseCardPopulator) selectedSku.getValue();
            if(selected != null){
                for (PurchaseCardPopulator st : products) {
                    if(st != null && selected.productId.equals(st.productId)){
                        Bundle bundle = new Bundle();
                        bundle.putString("product", st.offerLabel);
                        bundle.putBoolean("cancelled", isUserCancelled);
                        bundle.putString("product_id", st.productId);
                        bundle.putString("base_plan_id", st.basePlanId);
                        SubscriptionHelper.sendAnalytic(bundle, "Sub_PurchaseScreen_SubFail");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only logs; no state changes on cancellation.
     */
    @Override
    public final void onPurchaseCancelled() {
        Logger.debug("Q", "onLayoutResized");
    }

    /*
    Called back with the list of subscriptions loaded from the billing manager.
    If the remote config is valid it decides which products the three cards show,
    otherwise the default products are used. The selected card is then posted.
     */
    @Override
    public final void onSubscriptionsAvailable(ArrayList subscriptions){
        PurchaseCardPopulator found;

        // An empty list sends a warning event and switches to the retry state without touching the
        // cards or selectedSku.
        if (subscriptions.size() == 0) {
            SubscriptionHelper.sendAnalyticEvent("WARNING_no_subscriptions_loaded");
            setLoading(false, false);
        } else {
            Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager");
            Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager gotSkus " + subscriptions.toString());

            // read the remote config for each card
            if (SubscriptionHelper.hasValidConfiguration()) {

                // Each card is overwritten from its config entry only when the entry exists and
                // hasAndroidId is true; otherwise the card keeps whatever it held before, though
                // itemView is always reassigned.
                Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager valid remote config, setting up");
                // looking in left
                TaggedHolder remote = SubscriptionHelper.readScreenConfig("left");
                leftProduct.itemView = leftCard;
                if (remote != null && remote.hasAndroidId()) {
                    Logger.debug("Q", "left valid, init");
                    leftProduct.selected = ((JSONObject) remote.value).optBoolean("selected", false);
                    leftProduct.productId = ((JSONObject) remote.value).optString("android_id");
                    // optString with a null fallback leaves basePlanId and offerId null when those
                    // keys are absent. The one-argument optString calls give an empty string
                    // instead, so a missing analytic_product_id is later filled from the
                    // subscription period.
                    leftProduct.basePlanId = ((JSONObject) remote.value).optString("base_plan_id", null);
                    leftProduct.offerId = ((JSONObject) remote.value).optString("offer_id", null);
                    leftProduct.showBadge = ((JSONObject) remote.value).optBoolean("show_popular", false);
                    leftProduct.showPriceBreakdown = ((JSONObject) remote.value).optBoolean("show_monthly_breakdown", false);
                    leftProduct.offerLabel = ((JSONObject) remote.value).optString("analytic_product_id");
                }
                Logger.debug("Q", "remote left [" + leftProduct.productId + "] [" + leftProduct.offerLabel + "]");

                remote = SubscriptionHelper.readScreenConfig("center");
                centerProduct.itemView = centerCard;
                if (remote != null && remote.hasAndroidId()) {
                    Logger.debug("Q", "center valid, init");
                    centerProduct.selected = ((JSONObject) remote.value).optBoolean("selected", false);
                    centerProduct.productId = ((JSONObject) remote.value).optString("android_id");
                    centerProduct.basePlanId = ((JSONObject) remote.value).optString("base_plan_id", null);
                    centerProduct.offerId = ((JSONObject) remote.value).optString("offer_id", null);
                    centerProduct.showBadge = ((JSONObject) remote.value).optBoolean("show_popular", false);
                    centerProduct.showPriceBreakdown = ((JSONObject) remote.value).optBoolean("show_monthly_breakdown", false);
                    centerProduct.offerLabel = ((JSONObject) remote.value).optString("analytic_product_id");
                }
                Logger.debug("Q", "remote center [" + centerProduct.productId + "] [" + centerProduct.offerLabel + "]");

                remote = SubscriptionHelper.readScreenConfig("right");
                rightProduct.itemView = rightCard;
                if (remote != null && remote.hasAndroidId()) {
                    Logger.debug("Q", "right valid, init");
                    rightProduct.selected = ((JSONObject) remote.value).optBoolean("selected", false);
                    rightProduct.productId = ((JSONObject) remote.value).optString("android_id");
                    rightProduct.basePlanId = ((JSONObject) remote.value).optString("base_plan_id", null);
                    rightProduct.offerId = ((JSONObject) remote.value).optString("offer_id", null);
                    rightProduct.showBadge = ((JSONObject) remote.value).optBoolean("show_popular", false);
                    rightProduct.showPriceBreakdown = ((JSONObject) remote.value).optBoolean("show_monthly_breakdown", false);
                    rightProduct.offerLabel = ((JSONObject) remote.value).optString("analytic_product_id");
                }
                Logger.debug("Q", "remote right [" + rightProduct.productId + "] [" + rightProduct.offerLabel + "]");
            } else {
                Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager invalid remote config, setting up defaults");
                SubscriptionManager.getInstance();
                // PLANS must hold at least three entries, taken in order for left, center and
                // right; the center card is selected and shows the badge and the monthly
                // breakdown. offerLabel is not set here, so the loop below fills it unless an
                // earlier call left one.
                ArrayList<SubscriptionItem> defaults = new ArrayList<>(Arrays.asList(SubscriptionHelper.PLANS));
                Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager defaults are [" + defaults.toString() + "]");

                // looking in left
                leftProduct.itemView = leftCard;
                leftProduct.selected = false;
                leftProduct.productId = defaults.get(0).id;
                leftProduct.basePlanId = defaults.get(0).basePlanId;
                leftProduct.offerId = defaults.get(0).offerId;
                leftProduct.showBadge = false;
                leftProduct.showPriceBreakdown = false;
                Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager default left [" + leftProduct.productId + "][" + leftProduct.basePlanId + "][" + leftProduct.offerId + "] [" + leftProduct.offerLabel + "]");

                centerProduct.itemView = centerCard;
                centerProduct.selected = true;
                centerProduct.productId = defaults.get(1).id;
                centerProduct.basePlanId = defaults.get(1).basePlanId;
                centerProduct.offerId = defaults.get(1).offerId;
                centerProduct.showBadge = true;
                centerProduct.showPriceBreakdown = true;
                Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager default center [" + centerProduct.productId + "][" + centerProduct.basePlanId + "][" + centerProduct.offerId + "] [" + centerProduct.offerLabel + "]");

                rightProduct.itemView = rightCard;
                rightProduct.selected = false;
                rightProduct.productId = defaults.get(2).id;
                rightProduct.basePlanId = defaults.get(2).basePlanId;
                rightProduct.offerId = defaults.get(2).offerId;
                rightProduct.showBadge = false;
                rightProduct.showPriceBreakdown = false;
                Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager default right [" + rightProduct.productId + "][" + rightProduct.basePlanId + "][" + rightProduct.offerId + "] [" + rightProduct.offerLabel + "]");
            }

            // This is the only place the array is filled.
            products[0] = leftProduct;
            products[1] = centerProduct;
            products[2] = rightProduct;

            found = null;

            // For each card, the matching ProductDetails is looked up by product id and
            // dereferenced directly, so every card's id is expected to be in the list.
            for (PurchaseCardPopulator f : products) {

                com.android.billingclient.api.ProductDetails match = SubscriptionHelper.findProductBySku(f.productId, subscriptions);

                Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager sku match "+ match.getProductId() );

                f.productDetails = match;

                // Only subscription products get an offer token, taken from the first entry
                // selectPlans returns for the card's base plan and offer; other products keep
                // their previous token.
                if("subs".equalsIgnoreCase(match.getProductType())){
                    f.offerToken = ((com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails) SubscriptionHelper.selectPlans(
                                            match,
                                            f.basePlanId,
                                            f.offerId)
                                    .get(DEFAULT_INDEX))
                                    .getOfferToken();
                }

                // A missing or empty label is replaced with the subscription period from
                // SubscriptionManager; this label becomes the product field of later analytics.
                if(f.offerLabel == null || f.offerLabel.length() == 0){
                    Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager we don't have an analytic suffix for this sku, so add one");
                    f.offerLabel = SubscriptionManager.getInstance().getSubscriptionPeriod(match, f.basePlanId, f.offerId);
                    Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager new analytic for [" + match.getProductId() + "] is [" + f.offerLabel + "]");
                } else {
                    Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager analytic for [" + match.getProductId() + "] is [" + f.offerLabel + "]");
                }

                // If several cards are marked selected, the last one in left, center, right order
                // wins; if none is, null is posted.
                if (f.selected) {
                    Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager sku selected " + f.productId);
                    found = f;
                }
            }

            Logger.debug("Q", "onSubscriptionsReceivedFromBillingManager postValue");
            // postValue may be called off the main thread; observers get the value on the main
            // thread, and a second post before delivery replaces the first.
            selectedSku.postValue(found);
        }
    }

    /**
     * Switches to the retry state without sending a failure analytic.
     */
    @Override
    public final void onSubscriptionsUnavailable() {
        setLoading(false, false);
    }

    /**
     * Reports a successful purchase. For every card whose product id equals the id of the selected
     * card's ProductDetails, it sends Sub_PurchaseScreen_SubSuccess, so two cards sharing a
     * product id send two events. The selection's productDetails is dereferenced, which holds for
     * any card posted by onSubscriptionsAvailable.
     */
    @Override
    public final void dismiss2() {

        // look for a matching sku and send analytics
        PurchaseCardPopulator selected = (PurchaseCardPopulator) selectedSku.getValue();
        if ( selected != null) {

            // did something get selected?
            for (PurchaseCardPopulator st : products) {
                if(st != null && selected.productDetails.getProductId().equals(st.productId)){
                    Bundle bundle = new Bundle();

                    //add the subscription source property to all future events
                    if(SubscriptionManager.getInstance().homeActivity!=null){
                        String subscriptionSouce = SubscriptionManager.getInstance().getCurrentSku();
                        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(SubscriptionManager.getInstance().homeActivity);
                        fa.setUserProperty("subscription_source", subscriptionSouce);
                    }
                    if(!SubscriptionManager.getInstance().getCurrentSku().equals("")){
                        bundle.putString("source", SubscriptionManager.getInstance().getCurrentSku());
                    }

                    // add any other passed in properties
                    if(SubscriptionManager.getInstance().pendingArgs != null){
                        // pendingArgs are merged before the product keys, so the product,
                        // product_id and base_plan_id values written next override any same-named
                        // entries from them.
                        bundle.putAll(SubscriptionManager.getInstance().pendingArgs);
                    }

                    bundle.putString("product", st.offerLabel);

                    bundle.putString("product_id", st.productId);
                    bundle.putString("base_plan_id", st.basePlanId);

                    SubscriptionHelper.sendAnalytic(bundle, "Sub_PurchaseScreen_SubSuccess");
                }
            }
        }
    }

    /**
     * True once any card has ProductDetails, which first happens inside the card loop of
     * onSubscriptionsAvailable.
     */
    public final boolean hasLoadedSkus() {
        return leftProduct.productDetails != null
                || centerProduct.productDetails != null
                || rightProduct.productDetails != null;
    }

    /**
     * The vibration happens before the click guard, so even suppressed taps vibrate. A tap that
     * passes the guard is registered before the fragment and selection checks, so an early return
     * still counts toward the guard.
     */
    public final void onSubscribeClicked(View view) {
        SubscriptionHelper.vibrateShort(view.getContext());

        if (!clickGuard.isClickAllowed()) {
            return;
        }

        clickGuard.registerClick();

        if(fragment == null) {
            return;
        }

        // what did we click?
        PurchaseCardPopulator selected = (PurchaseCardPopulator) selectedSku.getValue();
        // With no selection, products are requested again only if none have loaded; otherwise the
        // tap does nothing.
        if(selected == null) {
            if (!hasLoadedSkus()) {
                // nothing loaded yet, request the product list again
                progressBar.setVisibility(View.VISIBLE);
                InventoryObserver skuCallback = new InventoryObserver(this);
                Logger.debug("v", "getSkus");
                RemoteConfig.getInstance().fetch(new com.google.firebase.inappmessaging.internal.g_2(skuCallback, 8));
            }
            return;
        }

        if(selected.productDetails == null){
            return;
        }

        com.android.billingclient.api.ProductDetails sku = selected.productDetails;
        String productId = sku.getProductId();
        String basePlanId = selected.basePlanId;
        String offerId = selected.offerId;
        // The stored token is reused. For subscriptions without one, it is recomputed from the
        // first plan selectPlans returns, and if it is still missing the purchase is abandoned
        // with an error log. Non-subscription products continue with a null token.
        String token = selected.offerToken;

        if (token == null && "subs".equalsIgnoreCase(sku.getProductType())) {
            com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails offerDetails = (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails) SubscriptionHelper
                    .selectPlans(sku, basePlanId, offerId).get(DEFAULT_INDEX);

            if(offerDetails != null){
                token = offerDetails.getOfferToken();
            }
        }

        if (token == null && "subs".equalsIgnoreCase(sku.getProductType())) {
            String failMsg = "startSubscriptionFlow NO TOKEN [" + productId + "] basePlan[" + basePlanId + "] offer[" + offerId + "] token[" + token + "]";

            Logger.error("Q", failMsg);

            return;
        }

        // The branches key off the button text. After setLoading the button reads retry, which
        // sends Sub_PurchaseScreen_TryAgainButton and launches the purchase directly. Otherwise
        // upgrade analytics are sent first, and a missing product list triggers a new request
        // instead.
        if (subscribeButton.getText().equals(view.getContext().getString(R.string.retry)) && !hasLoadedSkus()) {

            // nothing loaded yet, request the product list again
            progressBar.setVisibility(View.VISIBLE);
            InventoryObserver skuCallback = new InventoryObserver(this);
            Logger.debug("v", "getSkus");
            RemoteConfig.getInstance().fetch(new com.google.firebase.inappmessaging.internal.g_2(skuCallback, 8));

        } else if (subscribeButton.getText().equals(view.getContext().getString(R.string.retry))) {
            SubscriptionHelper.sendAnalyticEvent("Sub_PurchaseScreen_TryAgainButton");

            subscribeButton.setVisibility(View.GONE);

            String desc = "startSubscriptionFlow [" + productId + "] basePlan[" + basePlanId + "] offer[" + offerId + "] token[" + token + "]";

            Logger.debug("Q", desc);

            purchaseLauncher.showOverlay(fragment.getActivity(), sku, token);

        } else if (!hasLoadedSkus()) {
            progressBar.setVisibility(View.VISIBLE);

            InventoryObserver skuCallback = new InventoryObserver(this);
            Logger.debug("v", "getSkus");
            RemoteConfig.getInstance().fetch(new com.google.firebase.inappmessaging.internal.g_2(skuCallback, 8));

        } else {

            // send analytics before starting the purchase flow
            Bundle bundle = new Bundle();

            // Sends one upgrade event per card with this product id, named for the welcome or the
            // regular flow.
            for (PurchaseCardPopulator st : products) {
                if(st != null && productId.equals(st.productId)){
                    bundle.putString("product", st.offerLabel);

                    bundle.putString("product_id", st.productId);
                    bundle.putString("base_plan_id", st.basePlanId);

                    if(welcomeFlow){
                        SubscriptionHelper.sendAnalytic(bundle, "Welcome_Privacy_Subscribe_Upgrade");
                    }else {
                        SubscriptionHelper.sendAnalytic(bundle, "Sub_PurchaseScreen_Upgrade");
                    }
                }
            }

            // Hiding the button removes it as a tap target while the overlay is open; setLoading
            // shows it again after a failure.
            subscribeButton.setVisibility(View.GONE);

            String desc = "startSubscriptionFlow [" + productId + "] basePlan[" + basePlanId + "] offerId[" + offerId + "] token[" + token + "]";

            Logger.debug("Q", desc);

            purchaseLauncher.showOverlay(fragment.getActivity(), sku, token);
        }
    }
}
