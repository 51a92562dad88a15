/*
 * Runs a free-trial purchase screen with one fixed product inside a SubscriptionDialogFragment.
 * showPurchaseScreen stores a flag that launchBillingFlow reads to choose the button label, so it
 * must be called first. launchBillingFlow then binds the views, creates the click guard and
 * queries SubscriptionManager with this object as the callback. onSubscriptionsAvailable resolves
 * the trial's offer token, and setLoading, dismiss2 and completeFreeTrial reveal the content, send
 * failure or success analytics and close the dialog.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import androidx.core.os.BundleKt;

import app.config.OnboardingConsent;
import app.ui.UpsellManager;
import app.upsell.UpsellController;
import com.android.billingclient.api.ProductDetails;
import kotlin.Pair;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class FreeTrialScreen implements SubscriptionFlowCallbacks, SubscriptionsListCallback {
    /**
     * Read only when launchBillingFlow sets the button text, so changing it later does not relabel
     * the button.
     */
    public boolean upgradeMode;
    public View contentView;
    public View loadingView;
    public Button primaryButton;
    public TextView titleText;
    public TextView subtitleText;
    public SubscriptionDialogFragment host;
    public PurchaseOverlay callback;
    public PurchaseCardPopulator trialProduct;
    /**
     * Null until launchBillingFlow runs, so completeFreeTrial must not be reached before it.
     */
    public ClickGuard visibilityGuard;


    @Override
    public void launchBillingFlow(SubscriptionDialogFragment sdf, View view, PurchaseOverlay callback) {
        host = sdf;
        visibilityGuard = new ClickGuard(sdf.getViewLifecycleOwner());
        contentView = view.findViewById(2131363302);
        loadingView = view.findViewById(2131362429);
        primaryButton = (Button)view.findViewById(2131363301);
        titleText = (TextView)view.findViewById(2131363304);
        subtitleText = (TextView)view.findViewById(2131363303);
        if (upgradeMode) {
            this.primaryButton.setText(this.host.getString(2131952014));
        } else {
            this.primaryButton.setText(this.host.getString(2131952010));
        }

        this.callback = callback;
        // The request names one subscription product and no in-app products, with this screen
        // passed as the callback.
        ArrayList subscriptions = new ArrayList();
        subscriptions.add("v2_free_trial");
        SubscriptionManager.getInstance().queryAvailableSubscriptions(this, subscriptions, new ArrayList());
    }

    @Override
    public void showPurchaseScreen(androidx.fragment.app.FragmentActivity fragmentManager, ViewGroup rootId, boolean dismissUsingSupportFragmentManager) {
        upgradeMode = dismissUsingSupportFragmentManager;
    }

    @Override
    public void setLoading(boolean isLoading, boolean isOptional) {
        // Content and button become visible whatever the flags are. A shake animation is then
        // loaded and handed to a task posted 500 ms later, and any failure there is only printed,
        // so the screen still shows.
        contentView.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
        try {
            Animation flipInAnimation = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.button_shake);
            contentView.postDelayed(new com.applovin.impl.sdk.nativeAd.e_2(15, this, flipInAnimation), 500);
        }catch (Exception e){
            e.printStackTrace();
        }
        // A failure event is sent only when the first flag is true, recording the second flag as
        // cancelled; onSubscriptionsUnavailable passes false, false, so it reveals the screen
        // without logging.
        if (isLoading) {
            Bundle b = new Bundle();
            b.putString("product", "12M_FT");
            b.putBoolean("cancelled", isOptional);
            SubscriptionHelper.sendAnalytic(b, "Sub_PurchaseScreen_SubFail");
        }
    }

    @Override
    public void dismiss2() {
        Bundle b = BundleKt.bundleOf(new Pair<>("product", "12M_FT"));
        if (SubscriptionManager.getInstance().homeActivity != null) {
            HomeActivity activity = SubscriptionManager.getInstance().homeActivity;
            String value = SubscriptionManager.getInstance().getCurrentSku();
            activity.getClass();
            FirebaseAnalytics.getInstance(activity).setUserProperty("subscription_source", value);
        }
        if (!SubscriptionManager.getInstance().getCurrentSku().equals("")) {
            b.putString("source", SubscriptionManager.getInstance().getCurrentSku());
        }

        if (SubscriptionManager.getInstance().pendingArgs != null) {
            // Pending arguments are merged last, so a pending product or source entry replaces the
            // value set above; a pending product of X wins over 12M_FT.
            b.putAll(SubscriptionManager.getInstance().pendingArgs);
        }
        SubscriptionHelper.sendAnalytic(b, "Sub_PurchaseScreen_SubSuccess");
    }

    @Override
    public void onPurchaseCancelled() {
        contentView.setOnClickListener(new SubscribeClickListener(this, 0));
        primaryButton.setOnClickListener(new SubscribeClickListener(this, 1));
    }

    @Override
    public void onSubscriptionsAvailable(ArrayList subs) {
        Logger.debug("N", "onSubscriptionsReceivedFromBillingManager free trial count[" + subs.size() + "]");
        // An empty list leaves trialProduct unchanged and only logs an error, but the UI-thread
        // task below is still posted.
        if (subs.size() > 0) {
            this.trialProduct = new PurchaseCardPopulator();
            this.trialProduct.productId = "v2_free_trial";
            this.trialProduct.basePlanId = "p1y";
            this.trialProduct.offerId = "freetrial";
            // If no entry matches the fixed product id, productDetails stays null and no offer
            // token is set.
            this.trialProduct.productDetails = SubscriptionHelper.findProductBySku(trialProduct.productId, subs);
            Logger.debug("N", new StringBuilder("onSubscriptionsReceivedFromBillingManager trialProductDetails [")
                    .append(trialProduct.productId).append("] [").append(trialProduct.basePlanId).append("] [").append(trialProduct.offerId).append("]").toString());
            if ((trialProduct.productDetails != null) && (trialProduct.basePlanId != null)) {
                Logger.debug("N", new StringBuilder("onSubscriptionsReceivedFromBillingManager check [").append(trialProduct.productDetails.getProductId()).append("]").toString());
                List list = SubscriptionHelper.selectPlans(trialProduct.productDetails, trialProduct.basePlanId, trialProduct.offerId);
                // The first plan selectPlans returns for base plan p1y and offer freetrial
                // supplies the offer token.
                ProductDetails.SubscriptionOfferDetails selectedOffer = (ProductDetails.SubscriptionOfferDetails) list.get(0);
                if (selectedOffer != null) {
                    trialProduct.offerToken = selectedOffer.getOfferToken();
                }
            }
            Logger.debug("N", "onSubscriptionsReceivedFromBillingManager sku for free trial is " + this.trialProduct.productId);
        } else {
            Logger.error("N", "onSubscriptionsReceivedFromBillingManager sku size is zero. Problem!");
        }

        if (host != null && host.getActivity() != null) {
            host.getActivity().runOnUiThread(new com.google.firebase.inappmessaging.internal.g_2(this, 7));
        }
    }

    @Override
    public void onSubscriptionsUnavailable() {
        setLoading(false, false);
    }

    public void completeFreeTrial() {
        // A tap the guard rejects returns before any flag, analytic or dismissal.
        if (!visibilityGuard.isClickAllowed()) {
            return;
        }
        visibilityGuard.registerClick();

        if (this.host != null && this.host.getContext() != null) {
            UpsellManager.getInstance().getClass();
            UpsellManager.saveUserSeenSubscriptionPages(this.host.getContext());
            UpsellManager bm = (UpsellManager)UpsellController.instance.upsellManager;
            OnboardingConsent.getInstance().getClass();
            UpsellManager.getInstance().getClass();
            // The seen flag is saved both for the host's context and for the upsell manager's
            // activity.
            UpsellManager.saveUserSeenSubscriptionPages(bm.activity);
            OnboardingConsent.subscriptionPagesSeen = true;
            String sku = SubscriptionManager.getInstance().getCurrentSku();
            // Strips the _Free marker from the SKU name: X_Free becomes X, while FreeX passes this
            // check but has no _Free to remove and stays as is.
            if (sku.contains("Free")) {
                SubscriptionManager.getInstance().currentSkuName = SubscriptionManager.getInstance().getCurrentSku().replace("_Free", "");
            }
        }
        // The analytic event, purchase refresh and dismissal run even without a host context; only
        // the seen flags and SKU rename need it.
        SubscriptionHelper.sendAnalyticEvent("Welcome_Privacy_Free_Ads");

        SubscriptionManager.getInstance().refreshPurchases();

        if (host != null && host.getDialog() != null) {
            host.getDialog().dismiss();
        }
    }
}
