/*
 * Runs a subscription free-trial purchase screen. bindViews finds the views and asks
 * SubscriptionManager for product details. The billing reply arrives in onSubscriptionsAvailable,
 * which builds currentOffer and fills the price texts from its pricing phases, or dismisses the
 * dialog when no product matched. The variant field, fixed at construction, picks one of two flows
 * in every method: variant 0 chooses its product from the SubscriptionHelper purchase flags and
 * renders free, discounted or prepaid intro phases, while any other value uses the fixed
 * v2_free_trial product and shows a trial-days headline. Views, clickGate and currentOffer are
 * shared state that bindViews and the billing callback set, so bindViews must run before
 * applyInsets, the callbacks and either dismiss method.
 */
package com.melvovio.subscription.library;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.os.BundleKt;

import com.android.billingclient.api.ProductDetails;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.OnboardingConsent;
import app.ui.UpsellManager;
import app.upsell.UpsellController;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class FreeTrialButtons implements SubscriptionViewCallbacks, SubscriptionsListCallback {
    public View purchaseButton;
    public View laterButton;
    /**
     * The two variants bind these fields to different view ids. Variant 0 maps titleText to
     * purchaseTitle, priceText to price and footerText to priceTitle. Any other variant maps
     * titleText to price, priceText to priceTitle and footerText to purchaseTitle. Check the
     * variant before changing what a field displays.
     */
    public TextView titleText;
    public TextView priceText;
    public PurchaseOverlay callbacks;
    /**
     * Built by onSubscriptionsAvailable only when the billing list is non-empty. After an empty
     * reply it stays null, or keeps whatever an earlier reply stored.
     */
    public PurchaseCardPopulator currentOffer;
    public BaseSubscriptionFragment hostFragment;
    /**
     * Created in bindViews from the fragment's view lifecycle owner. Both dismiss methods
     * dereference it without a null check, so they fail if called before bindViews.
     */
    public ClickGuard clickGate;
    public View footerText;
    /**
     * 0 selects the first layout and flow; every other value selects the second, including the
     * default branch of each switch.
     */
    public final int variant;

    public FreeTrialButtons(int variant) {
        this.variant = variant;
    }

    @Override
    public void updateButtons(boolean animateButtons, boolean fromPause) {
        switch (variant) {
            case 0:
                purchaseButton.setVisibility(View.VISIBLE);
                laterButton.setVisibility(View.VISIBLE);

                try {
                    Animation anim = AnimationUtils.loadAnimation(purchaseButton.getContext(), R.anim.button_shake);
                    // The animation is posted on the button with a 500 ms delay. It starts from
                    // the view's message queue, after the visibility change has been applied.
                    purchaseButton.postDelayed(() -> purchaseButton.startAnimation(anim), 500);
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                }

                if ( animateButtons ) {
                    Bundle b = new Bundle();
                    b.putString("product", "12M_FT");
                    // The cancelled key carries fromPause, not a separate cancel flag.
                    b.putBoolean("cancelled",fromPause);
                    SubscriptionHelper.sendAnalytic(b, "Sub_PurchaseScreen_SubFail");
                }
                break;

            default:
                purchaseButton.setVisibility(View.VISIBLE);
                laterButton.setVisibility(View.VISIBLE);

                try {
                    Animation anim = AnimationUtils.loadAnimation(purchaseButton.getContext(), R.anim.button_shake);
                    purchaseButton.postDelayed(() -> purchaseButton.startAnimation(anim), 500);
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                }

                if ( animateButtons ) {
                    Bundle b = new Bundle();
                    b.putString("product", "12M_FT");
                    b.putBoolean("cancelled",fromPause);
                    SubscriptionHelper.sendAnalytic(b, "Sub_PurchaseScreen_SubFail");
                }
                break;
        }
    }

    @Override
    public void showPaywall(androidx.fragment.app.FragmentActivity host, ViewGroup container, boolean animated) {
    }

    @Override
    public void reset() {
        switch (variant) {
            case 0:
                Bundle b = BundleKt.bundleOf(new Pair<>("product", "12M_FT"));

                // The analytics user property is set only when SubscriptionManager holds a home
                // activity to get the FirebaseAnalytics instance from. The event below is sent
                // either way.
                if ( SubscriptionManager.getInstance().homeActivity != null ) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SubscriptionManager.getInstance().homeActivity);
                    mFirebaseAnalytics.setUserProperty("subscription_source", SubscriptionManager.getInstance().getCurrentSku());
                }

                // source is added only when the current sku is non-empty, so an empty sku sends
                // the event without a source key.
                if ( !SubscriptionManager.getInstance().getCurrentSku().equals("") ) {
                    b.putString("source", SubscriptionManager.getInstance().getCurrentSku());
                }

                // putAll runs last, so pending arguments overwrite earlier keys. For example,
                // pendingArgs holding product=X turns the sent product from 12M_FT into X.
                if ( SubscriptionManager.getInstance().pendingArgs != null )
                {
                    b.putAll(SubscriptionManager.getInstance().pendingArgs);
                }

                SubscriptionHelper.sendAnalytic(b,"Sub_PurchaseScreen_SubSuccess");
                break;

            default:
                Bundle b1 = BundleKt.bundleOf(new Pair<>("product", "12M_FT"));

                if (SubscriptionManager.getInstance().homeActivity != null) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SubscriptionManager.getInstance().homeActivity);
                    mFirebaseAnalytics.setUserProperty("subscription_source", SubscriptionManager.getInstance().getCurrentSku());
                }

                if (!SubscriptionManager.getInstance().getCurrentSku().equals("")) {
                    b1.putString("source", SubscriptionManager.getInstance().getCurrentSku());
                }

                if (SubscriptionManager.getInstance().pendingArgs != null) {
                    b1.putAll(SubscriptionManager.getInstance().pendingArgs);
                }

                SubscriptionHelper.sendAnalytic(b1, "Sub_PurchaseScreen_SubSuccess");
                break;
        }
    }

    @Override
    public void applyInsets() {
        switch (variant) {
            case 0:
                purchaseButton.setOnClickListener(new FreeTrialClickListener(this, 0));
                laterButton.setOnClickListener(new FreeTrialClickListener(this, 1));
                break;
            default:
                purchaseButton.setOnClickListener(new PurchaseClickListener(this, 0));
                laterButton.setOnClickListener(new PurchaseClickListener(this, 1));
                break;
        }
    }

    @Override
    public void bindViews(BaseSubscriptionFragment hostFragment, View view, PurchaseOverlay callbacks) {
        switch (variant) {
            case 0:
                this.hostFragment = hostFragment;
                // getViewLifecycleOwner throws when the fragment has no view yet. bindViews
                // therefore has to be called once the fragment's view exists.
                clickGate = new ClickGuard(hostFragment.getViewLifecycleOwner());
                purchaseButton = view.findViewById(R.id.purchase);
                titleText = view.findViewById(R.id.purchaseTitle);
                laterButton = view.findViewById(R.id.later);
                priceText = view.findViewById(R.id.price);
                footerText = view.findViewById(R.id.priceTitle);
                this.callbacks = callbacks;

                List<String> subscriptionProductList = new ArrayList<>();
                SubscriptionItem subscription;

                // Chooses the plan: purchases without subscriptions give ANNUAL_PLAN, neither
                // gives MONTHLY_PLAN, and any subscription gives FREE_TRIAL_PLAN.
                // onSubscriptionsAvailable repeats this table to look up the product by id. If one
                // copy changes without the other, the lookup searches for an id that was never
                // requested.
                if ( SubscriptionHelper.hasPurchases && !SubscriptionHelper.hasSubscriptions ) {
                    subscription =  SubscriptionHelper.ANNUAL_PLAN;
                } else if ( !SubscriptionHelper.hasPurchases && !SubscriptionHelper.hasSubscriptions ) {
                    subscription =  SubscriptionHelper.MONTHLY_PLAN;
                } else {
                    subscription = SubscriptionHelper.FREE_TRIAL_PLAN;
                }

                subscriptionProductList.add(subscription.id);
                // Requests a single subscription id and passes an empty second list. The reply
                // comes back to this object through onSubscriptionsAvailable or
                // onSubscriptionsUnavailable.
                SubscriptionManager.getInstance().queryAvailableSubscriptions(this, subscriptionProductList, new ArrayList<>());
                break;

            default:
                this.hostFragment = hostFragment;
                clickGate = new ClickGuard(hostFragment.getViewLifecycleOwner());
                purchaseButton = view.findViewById(R.id.purchase);
                footerText = view.findViewById(R.id.purchaseTitle);
                laterButton = view.findViewById(R.id.later);
                titleText = view.findViewById(R.id.price);
                priceText = view.findViewById(R.id.priceTitle);
                this.callbacks = callbacks;

                List<String> productList = new ArrayList<>();
                // The default variant always queries the fixed v2_free_trial id, which must match
                // the id that onSubscriptionsAvailable searches for in its default branch.
                productList.add("v2_free_trial");
                SubscriptionManager.getInstance().queryAvailableSubscriptions(this, productList, new ArrayList<>());
                break;
        }
    }

    @Override
    public void onSubscriptionsAvailable(ArrayList skus) {
        switch (variant) {
            case 0:
                Logger.debug("h", "onSubscriptionsReceivedFromBillingManager free trial count[" + skus.size() + "]");
                SubscriptionItem sub = null;

                if ( SubscriptionHelper.hasPurchases && !SubscriptionHelper.hasSubscriptions ) {
                    sub =  SubscriptionHelper.ANNUAL_PLAN;
                } else if ( !SubscriptionHelper.hasPurchases && !SubscriptionHelper.hasSubscriptions ) {
                    sub =  SubscriptionHelper.MONTHLY_PLAN;
                } else {
                    sub = SubscriptionHelper.FREE_TRIAL_PLAN;
                }

                // An empty list leaves currentOffer unchanged. The null check after this block
                // then decides whether the screen dismisses.
                if (skus.size() > 0) {
                    currentOffer = new PurchaseCardPopulator();
                    currentOffer.productId = sub.id;
                    currentOffer.basePlanId = sub.basePlanId;

                    // The offer count is read from the first returned product, not from the
                    // product found by id. With more than one offer, the first offer's id is used;
                    // with one, the plan's configured offerId is used.
                    if (((ProductDetails) skus.get(0)).getSubscriptionOfferDetails().size() > 1) {
                        currentOffer.offerId = ((ProductDetails) skus.get(0)).getSubscriptionOfferDetails().get(0).getOfferId();
                    } else {
                        currentOffer.offerId = sub.offerId;
                    }

                    currentOffer.productDetails = SubscriptionHelper.findProductBySku(currentOffer.productId, skus);
                    Logger.debug("h", "onSubscriptionsReceivedFromBillingManager offerProductDetails [" + currentOffer.productId + "] [" + currentOffer.basePlanId + "] [" + currentOffer.offerId + "]");

                    // The offer token is filled only when the product was found and the plan has a
                    // base plan id. The first entry returned by selectPlans supplies it.
                    if (currentOffer.productDetails != null && currentOffer.basePlanId != null) {
                        Logger.debug("h", "onSubscriptionsReceivedFromBillingManager check [" + currentOffer.productDetails.getProductId() + "]");
                        ProductDetails.SubscriptionOfferDetails matchingPlan = (ProductDetails.SubscriptionOfferDetails) SubscriptionHelper.selectPlans(currentOffer.productDetails, currentOffer.basePlanId, currentOffer.offerId).get(0);
                        if (matchingPlan != null) {
                            currentOffer.offerToken = matchingPlan.getOfferToken();
                        }
                    }

                    Logger.debug("h", "onSubscriptionsReceivedFromBillingManager sku for free trial is " + currentOffer.productId);
                } else {
                    Logger.error("h", "onSubscriptionsReceivedFromBillingManager sku size is zero. Problem!");
                }

                // sku1 is null when no offer was ever built or when the requested id was not in
                // the list.
                ProductDetails sku1 = currentOffer != null ? currentOffer.productDetails : null;
                Logger.debug("h", "refreshButtons sku [" + sku1 + "]");

                // With no product, variant 0 hides the purchase button and closes through
                // dismissWithoutTrial. The default branch uses dismissWithTrial instead.
                if (sku1 == null) {
                    Logger.debug("h", "refreshButtons but have no sku, can't offer user a free trial today");
                    purchaseButton.setVisibility(View.GONE);
                    dismissWithoutTrial();
                } else {
                    purchaseButton.setVisibility(View.VISIBLE);

                    titleText.setText(hostFragment.getString(2131951959));

                    priceText.setTextColor(hostFragment.getContext().getColor(2131099778));
                    List<ProductDetails.SubscriptionOfferDetails> selectedOffers = sku1.getSubscriptionOfferDetails();

                    try {

                        // The billing library lists pricing phases in order, with the recurring
                        // full price last. fullPrice is therefore always taken from the final
                        // phase.
                        List<ProductDetails.PricingPhase> pricingPhases = selectedOffers.get(0).getPricingPhases().getPricingPhaseList();
                        String fullPrice = pricingPhases.get(pricingPhases.size()-1).getFormattedPrice();

                        String description = ((TextView) footerText).getContext().getString(2131951837);
                        Logger.debug("h", "refreshButtons bottom says [" + description + "]");
                        // Three lines is the starting limit. The free-trial branch lowers it to
                        // two.
                        priceText.setMaxLines(3);
                        purchaseButton.refreshDrawableState();
                        ((TextView) footerText).setText(description);

                        // More than one phase means at least one intro phase comes before the full
                        // price.
                        if (pricingPhases.size() > 1) {
                            titleText.setVisibility(View.VISIBLE);
                            ProductDetails.PricingPhase trialPhase = pricingPhases.get(0);

                            String freePeriod = trialPhase.getBillingPeriod();
                            int days = 0;
                            String dString = "";

                            // Reads a one-digit amount and a unit from an ISO 8601 period. For
                            // P7D, days is 7 and dString is formatPeriodUnit(7, "D"), which is 7
                            // followed by the plural day label. For P1M, days is 1 and dString is
                            // the singular month label with no number. Periods too short or
                            // without a digit after P keep days 0 and dString empty.
                            if (freePeriod.length() > 2 && Character.isDigit(freePeriod.charAt(1))) {
                                days = Integer.parseInt(freePeriod.substring(1, 2));
                                dString = formatPeriodUnit(days, String.valueOf(freePeriod.charAt(2)));
                            }

                            // A first phase priced at zero micros is a free trial. topString is
                            // built here only for the log; priceText gets planDescription.
                            if (pricingPhases.get(0).getPriceAmountMicros() == 0) {
                                Logger.debug("h", "refreshButtons trial free period = " + freePeriod);
                                priceText.setMaxLines(2);
                                String topString = priceText.getContext().getString(2131952012, days, fullPrice);
                                Logger.debug("h", "refreshButtons top says [" + topString + "]");

                                String planDescription = hostFragment.getString(2131952013, dString, formatPeriodPrice(pricingPhases.get(pricingPhases.size() - 1).getBillingPeriod(), pricingPhases.get(pricingPhases.size() - 1)));

                                // The split is at the last newline. Text before it is black at
                                // normal size, and the rest is drawn at 0.8 size. The string
                                // resource must contain a newline: with none, lastIndexOf gives
                                // -1, setSpan throws, and the catch below leaves priceText without
                                // this text.
                                int firstNewLineLen = planDescription.lastIndexOf("\n");
                                SpannableString ss2 = new SpannableString(planDescription);
                                ss2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, firstNewLineLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss2.setSpan(new RelativeSizeSpan(1.0f), 0, firstNewLineLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss2.setSpan(new RelativeSizeSpan(.8f), firstNewLineLen, planDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                priceText.setText(ss2);
                            }
                            else if ( pricingPhases.get(0).getRecurrenceMode() == 2 && pricingPhases.get(0).getBillingPeriod().equals(pricingPhases.get(1).getBillingPeriod()) ) {
                                Logger.debug("h", "refreshButtons discounted period = " + freePeriod);
                                // used combines the intro's cycle count with the unit letter of
                                // the first period. Three cycles of P1M gives 3 followed by the
                                // plural month label.
                                String used = formatPeriodUnit(pricingPhases.get(0).getBillingCycleCount(), String.valueOf(freePeriod.charAt(2)));
                                String sale = pricingPhases.get(0).getFormattedPrice();
                                String full = pricingPhases.get(pricingPhases.size()-1).getFormattedPrice();
                                // Passing -1 returns the singular unit label of the recurring
                                // period with no number, for example the month label for P1M.
                                String dur = formatPeriodUnit(-1, String.valueOf(pricingPhases.get(pricingPhases.size()-1).getBillingPeriod().charAt(2)));

                                String planDescription = hostFragment.getString(2131951927, used, full, sale, full, dur);

                                // indexOf finds the first occurrence of each price. Because full
                                // is passed to the template twice, the strikethrough lands on
                                // whichever copy appears first.
                                int saleIndex = planDescription.indexOf(sale);
                                int saleIndexEnd = saleIndex + sale.length();
                                int priceIndex = planDescription.indexOf(full);
                                int priceIndexEnd = priceIndex + full.length();

                                SpannableString ss2 = new SpannableString(planDescription);

                                // Each span is added only when its end index falls strictly before
                                // the end of the text, so a price that closes the string is left
                                // unstyled.
                                if (priceIndex < ss2.length()) {
                                    ss2.setSpan(new RelativeSizeSpan(.8f), 0, priceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ss2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, priceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                if (saleIndexEnd < ss2.length()) {
                                    ss2.setSpan(new ForegroundColorSpan(Color.BLACK), saleIndex, saleIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ss2.setSpan(new RelativeSizeSpan(1.1f), saleIndex, saleIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                if (priceIndexEnd < ss2.length()) {
                                    ss2.setSpan(new StrikethroughSpan(), priceIndex, priceIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                priceText.setText(ss2);
                            }
                            else if ( pricingPhases.get(0).getRecurrenceMode() == 2 ) {
                                Logger.debug("h", "refreshButtons prepaid period = " + freePeriod);

                                String dur = formatPeriodUnit(-1, String.valueOf(pricingPhases.get(pricingPhases.size()-1).getBillingPeriod().charAt(2)));
                                String planDescription = hostFragment.getString(2131952414, dString, pricingPhases.get(0).getFormattedPrice(), pricingPhases.get(pricingPhases.size() - 1).getFormattedPrice(), dur);

                                int firstNewLineLen = planDescription.lastIndexOf("\n");
                                SpannableString ss2 = new SpannableString(planDescription);
                                ss2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, firstNewLineLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss2.setSpan(new RelativeSizeSpan(1.0f), 0, firstNewLineLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss2.setSpan(new RelativeSizeSpan(.8f), firstNewLineLen, planDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                priceText.setText(ss2);
                            }
                        }
                        else
                        {
                            // A single phase means no intro, so the headline view is hidden and
                            // only one price line is shown.
                            Logger.debug("h", "refreshButtons 1 phase");
                            titleText.setVisibility(View.GONE);

                            String price;
                            // subs is the billing library's subscription product type. Anything
                            // else is priced from its one-time purchase offer.
                            if ("subs".equalsIgnoreCase(sku1.getProductType())) {
                                List<ProductDetails.PricingPhase> pricePhases = selectedOffers.get(0).getPricingPhases().getPricingPhaseList();
                                ProductDetails.PricingPhase currentProductDetails = pricePhases.get(pricePhases.size()-1);
                                price = formatPeriodPrice(currentProductDetails.getBillingPeriod(), currentProductDetails);
                            } else {
                                price = sku1.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            }

                            Logger.debug("h", "price = " + price);
                            priceText.setText(price);
                        }
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                Logger.debug("h", "onSubscriptionsReceivedFromBillingManager free trial count[" + skus.size() + "]");

                if (skus.size() > 0) {
                    currentOffer = new PurchaseCardPopulator();
                    currentOffer.productId = "v2_free_trial";
                    // The default variant hardcodes the product, base plan p1y and offer
                    // freetrial, ignoring the SubscriptionHelper plan table.
                    currentOffer.basePlanId = "p1y";
                    currentOffer.offerId = "freetrial";

                    currentOffer.productDetails = SubscriptionHelper.findProductBySku("v2_free_trial", skus);
                    Logger.debug("h", "onSubscriptionsReceivedFromBillingManager trialProductDetails [" + currentOffer.productId + "] [" + currentOffer.basePlanId + "] [" + currentOffer.offerId + "]");

                    if (currentOffer.productDetails != null && currentOffer.basePlanId != null) {
                        Logger.debug("h", "onSubscriptionsReceivedFromBillingManager check [" + currentOffer.productDetails.getProductId() + "]");
                        ProductDetails.SubscriptionOfferDetails matchingPlan = (ProductDetails.SubscriptionOfferDetails) SubscriptionHelper.selectPlans(currentOffer.productDetails, currentOffer.basePlanId, currentOffer.offerId).get(0);
                        if (matchingPlan != null) {
                            currentOffer.offerToken = matchingPlan.getOfferToken();
                        }
                    }

                    Logger.debug("h", "onSubscriptionsReceivedFromBillingManager sku for free trial is " + currentOffer.productId);
                } else {
                    Logger.error("h", "onSubscriptionsReceivedFromBillingManager sku size is zero. Problem!");
                }

                ProductDetails sku = currentOffer != null ? currentOffer.productDetails : null;
                Logger.debug("h", "refreshButtons sku [" + sku + "]");

                if (sku == null) {
                    Logger.debug("h", "refreshButtons but have no sku, can't offer user a free trial today");
                    purchaseButton.setVisibility(View.GONE);
                    // With no product, the default variant closes through dismissWithTrial, which
                    // also marks the subscription pages as seen.
                    dismissWithTrial();
                } else {
                    purchaseButton.setVisibility(View.VISIBLE);
                    List<ProductDetails.SubscriptionOfferDetails> productDetails = sku.getSubscriptionOfferDetails();

                    try {
                        // handle subscriptions differently to inapps
                        List<ProductDetails.PricingPhase> pricingPhases = productDetails.get(0).getPricingPhases().getPricingPhaseList();
                        String fullPrice = pricingPhases.get(pricingPhases.size()-1).getFormattedPrice();

                        String description = priceText.getContext().getString(2131951837);
                        Logger.debug("h", "refreshButtons bottom says [" + description + "]");
                        // The description goes into priceText, which this variant bound to the
                        // priceTitle view.
                        priceText.setText(description);

                        if (pricingPhases.size() > 1) {
                            // footerText is shown only when an intro phase exists and is hidden in
                            // the one-phase case.
                            footerText.setVisibility(View.VISIBLE);

                            ProductDetails.PricingPhase trialPhase = pricingPhases.get(0);
                            String freePeriod = trialPhase.getBillingPeriod();
                            Logger.debug("h", "refreshButtons trial free period = " + freePeriod);

                            // The headline's day count falls back to 3 unless the first period is
                            // a one-digit day period. P7D gives 7, while P1W or P1M keep 3.
                            int d = 3;
                            if (freePeriod.length() > 2 && freePeriod.charAt(2) == 'D' && Character.isDigit(freePeriod.charAt(1))) {
                                d = Integer.parseInt(freePeriod.substring(1, 2));
                            }

                            String topString = titleText.getContext().getString(2131952012, d, fullPrice);
                            Logger.debug("h", "refreshButtons top says [" + topString + "]");
                            titleText.setText(titleText.getContext().getString(2131952012, d, fullPrice));
                        } else {
                            Logger.debug("h", "refreshButtons 1 phase");
                            footerText.setVisibility(View.GONE);

                            String price;
                            if (!"subs".equalsIgnoreCase(sku.getProductType())) {
                                price = sku.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            } else {
                                List<ProductDetails.PricingPhase> pricePhases = productDetails.get(0).getPricingPhases().getPricingPhaseList();
                                ProductDetails.PricingPhase currentProductDetails = pricePhases.get(pricePhases.size()-1);
                                price = currentProductDetails.getFormattedPrice();

                                // Adds the same period labels as formatPeriodPrice but reads them
                                // through titleText's context. A period outside the five cases,
                                // such as P2M, leaves the bare price.
                                switch (currentProductDetails.getBillingPeriod()) {
                                    case "P1W":
                                        price += " " + titleText.getContext().getString(2131952623);
                                        break;

                                    case "P1M":
                                        price += " " + titleText.getContext().getString(2131952614);
                                        break;

                                    case "P3M":
                                        price += " " + titleText.getContext().getString(2131952619);
                                        break;

                                    case "P6M":
                                        price += " " + titleText.getContext().getString(2131952621);
                                        break;

                                    case "P1Y":
                                        price += " " + titleText.getContext().getString(2131952626);
                                        break;
                                }
                            }

                            Logger.debug("h", "price = " + price);
                            titleText.setText(price);
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onSubscriptionsUnavailable() {
        switch (variant) {
            case 0: updateButtons(false, false); break;
            default: updateButtons(false, false); break;
        }
    }

    // Appends the label of an ISO 8601 billing period (P1W, P1M, ...) to the phase's formatted price.
    public String formatPeriodPrice(String i, ProductDetails.PricingPhase productDetails) {
        // Periods outside the five listed, such as P2M or P3D, return the formatted price alone.
        // Labels are read through priceText's context, so priceText must already be bound.
        String ret = productDetails.getFormattedPrice();

        switch ( i ) {
            case "P1W":
                ret += " " + priceText.getContext().getString(2131952623);
                break;

            case "P1M":
                ret += " " + priceText.getContext().getString(2131952614);
                break;

            case "P3M":
                ret += " " + priceText.getContext().getString(2131952619);
                break;

            case "P6M":
                ret += " " + priceText.getContext().getString(2131952621);
                break;

            case "P1Y":
                ret += " " + priceText.getContext().getString(2131952626);
                break;
        }

        return ret;
    }

    // Singular or plural unit name; amounts above one are prefixed, -1 means no amount.
    public String formatPeriodUnit(int amount, String unit) {
        // Traced results: (7, "D") gives 7 followed by the plural day label, (1, "M") and (0, "M")
        // give the singular month label, and (-1, "Y") gives the singular year label. An unknown
        // unit such as "H" gives an empty string, or just 5 and a space when the amount is 5.
        String ret = "";

        switch ( unit ) {
            case "D":
                ret =  (amount > 1) ? hostFragment.getString(2131952612) : hostFragment.getString(2131952611);
                break;

            case "W":
                ret =  (amount > 1) ? hostFragment.getString(2131952624) : hostFragment.getString(2131952622);
                break;

            case "M":
                ret =  (amount > 1) ? hostFragment.getString(2131952615) : hostFragment.getString(2131952613);
                break;

            case "Y":
                ret =  (amount > 1) ? hostFragment.getString(2131952627) : hostFragment.getString(2131952625);
                break;
        }

        if ( amount != -1 )
        {
            if ( amount > 1 ) {
                ret = (amount + " " + ret);
            }
        }

        return ret;
    }

    public void dismissWithoutTrial() {
        // Returns without doing anything when clickGate refuses, and registers the click before
        // acting. clickGate must already exist, so bindViews has to have run.
        if (!clickGate.isClickAllowed()) {
            return;
        }
        clickGate.registerClick();

        SubscriptionHelper.sendAnalyticEvent("Welcome_Privacy_Free_Ads");
        // Purchases are refreshed before the dialog is closed. The dialog is dismissed only when
        // the fragment is currently shown as a dialog.
        SubscriptionManager.getInstance().refreshPurchases();
        if (hostFragment != null && hostFragment.getDialog() != null) {
            hostFragment.getDialog().dismiss();
        }
    }

    public void dismissWithTrial() {
        // The click is registered before the activity check below. It counts even when the method
        // then returns early without sending the analytic or dismissing.
        if (!clickGate.isClickAllowed()) {
            return;
        }
        clickGate.registerClick();

        // Without a context the seen-pages bookkeeping is skipped, but the analytic, purchase
        // refresh and dismiss below still run.
        if (hostFragment != null && hostFragment.getContext() != null) {
            if (hostFragment.getActivity() == null || hostFragment.getActivity().isDestroyed()) {
                return;
            }

            UpsellManager.getInstance().saveUserSeenSubscriptionPages(hostFragment.getContext());
            // The stored seen state is saved twice: once through the fragment's context and once
            // through the activity held by the manager on UpsellController. The cast requires that
            // manager to be an UpsellManager.
            UpsellManager holderManager = (UpsellManager) UpsellController.instance.upsellManager;
            UpsellManager.getInstance().saveUserSeenSubscriptionPages(holderManager.activity);
            OnboardingConsent.subscriptionPagesSeen = true;

            // Any sku containing Free has _Free removed from currentSkuName, so X_Free becomes X.
            // A sku with Free but no underscore before it keeps its name.
            if ( SubscriptionManager.getInstance().getCurrentSku().contains("Free") ) {
                SubscriptionManager.getInstance().currentSkuName = SubscriptionManager.getInstance().getCurrentSku().replace("_Free", "");
            }
        }

        SubscriptionHelper.sendAnalyticEvent("Welcome_Privacy_Free_Ads");
        SubscriptionManager.getInstance().refreshPurchases();
        if (hostFragment != null && hostFragment.getDialog() != null) {
            hostFragment.getDialog().dismiss();
        }
    }
}
