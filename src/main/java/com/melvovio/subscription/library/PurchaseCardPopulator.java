/*
 * Fills one purchase card view from a Play Billing ProductDetails and changes its look depending
 * on whether it matches the caller's selected card. populatePurchaseScreen first decides selected
 * by comparing ids. It then reads the price from the plan chosen by SubscriptionHelper.selectPlans
 * or from the one-time offer, and writes period, price, per-month breakdown and description into
 * itemView. Last it sets background, scale and the optional Lottie animation. formatPrice turns
 * micros into a currency string for the breakdown. productDetails and itemView must be set before
 * populatePurchaseScreen runs.
 */
package com.melvovio.subscription.library;

import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import com.android.billingclient.api.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

public final class PurchaseCardPopulator
{
    /**
     * productId, basePlanId and offerId identify the card; populatePurchaseScreen compares them
     * with the selected card's ids.
     */
    public String productId;
    public String basePlanId;
    public String offerId;
    public ProductDetails productDetails;
    public boolean selected;
    public String offerLabel;
    public String offerToken;
    /**
     * Starts true, but populatePurchaseScreen can set it false, and nothing here sets it back, so
     * it stays false for later calls on the same instance.
     */
    public boolean showPriceBreakdown = true;
    public boolean showBadge;
    /**
     * Optional; played and shown only while the card is selected, cancelled and hidden otherwise.
     */
    public LottieAnimationView animationView;

    public View itemView;

    /**
     * Converts micros to the currency's default number of decimals with HALF_UP rounding, then
     * formats with the default-locale currency format set to that currency. For example,
     * 1,234,500,000 micros in a zero-decimal currency gives 1234.5, rounded to 1235. A null code
     * yields an empty string, and an unknown code makes Currency.getInstance throw.
     */
    public static String formatPrice(String currencyCode, long priceMicros) {
        if(currencyCode == null) {
            return "";
        }

        Logger.debug("k","currency code[" + currencyCode + "] price[" + priceMicros + "]");
        Currency currency = Currency.getInstance(currencyCode);
        Logger.debug("k","currency matched[" + currency.getDisplayName() + "] symbol[" + currency.getSymbol() + "]");

        int fractionDigits = currency.getDefaultFractionDigits();
        Logger.debug("k","currency decimals[" + currency.getDefaultFractionDigits() + "]");

        // new BigDecimal(1e6) is exactly 1,000,000, so dividing by it turns micros into whole
        // currency units.
        BigDecimal multiplier = new BigDecimal(1e6);

        DecimalFormat currencyFormatter = (DecimalFormat) NumberFormat.getCurrencyInstance();
        currencyFormatter.setCurrency(currency);

        BigDecimal result = new BigDecimal(priceMicros).divide(multiplier, fractionDigits, RoundingMode.HALF_UP);

        Logger.debug("k","currency result[" + currencyFormatter.format(result) + "]");

        return currencyFormatter.format(result);
    }


    /**
     * Rebinds this card for the given selection. Every visibility it touches is set on both the
     * selected and unselected paths, so it can be run again whenever the selection changes.
     */
    public final void populatePurchaseScreen(PurchaseCardPopulator selectedProduct) {
        // With a base plan and an offer, all three ids must equal the selection's. With only a
        // base plan, the selection must have the same product and plan and no offer. With neither,
        // the selection must name the same product with no plan or offer. So a base-plan card
        // never matches a selection that points at one of its offers.
        if(this.basePlanId != null && this.offerId != null)  {
           this.selected = this.productId.equals(selectedProduct.productId) &&
                   this.basePlanId.equals(selectedProduct.basePlanId) &&
                   this.offerId.equals(selectedProduct.offerId);
        }
        else if(this.basePlanId != null) {
            this.selected = this.productId.equals(selectedProduct.productId) &&
                    this.basePlanId.equals(selectedProduct.basePlanId) &&
                    (selectedProduct.offerId == null);
        }
        else {
            this.selected = this.productId.equals(selectedProduct.productId) &&
                    selectedProduct.basePlanId == null &&
                    selectedProduct.offerId == null;
        }
        String price = null, priceCurrencyCode = null, itemPeriod = null;
        long priceAmount = 0;

        Logger.debug("k","populatePurchaseScreen");
        Logger.debug("k","populatePurchaseScreen product id [" + this.productDetails.getProductId() + "]");

        if(SubscriptionHelper.isSubscription(this.productDetails)) {
            Logger.debug("k","populatePurchaseScreen sub");

            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = SubscriptionHelper.selectPlans(this.productDetails, this.basePlanId, this.offerId);
            // Only the first plan returned by selectPlans is used, and its last pricing phase
            // supplies the price, micros, currency and billing period shown on the card.
            ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(0);
            if (offerDetails != null) {
                Logger.debug("k", "populatePurchaseScreen matched to base plan and offer");
                ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList()
                        .get(offerDetails.getPricingPhases().getPricingPhaseList().size() - 1);
                price = pricingPhase.getFormattedPrice();
                priceAmount = pricingPhase.getPriceAmountMicros();
                priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                itemPeriod = pricingPhase.getBillingPeriod();

            }
        }
        else {
            Logger.debug("k","populatePurchaseScreen IAP");
            price = this.productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            priceAmount = this.productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            priceCurrencyCode = this.productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            // For one-time products the product type takes the place of a billing period; the
            // switch below matches it as "inapp".
            itemPeriod = this.productDetails.getProductType();
        }

        Logger.debug("k","price = " + price);
        TextView itemDuration = this.itemView.findViewById(R.id.subscription_duration);
        //ISO_8601 period format
        int months = 0;
        // Periods not listed here, such as "P2W", leave the duration text unchanged and months at
        // 0, which later turns the breakdown off.
        switch (itemPeriod) {
         case "P1M":
                itemDuration.setText(this.itemView.getContext().getString(R.string.monthly));
                months = 1;
                break;
        case "P3M":
                itemDuration.setText(this.itemView.getContext().getString(R.string.quarterly));
                months = 3;
                break;
            case "P6M":
                itemDuration.setText(this.itemView.getContext().getString(R.string.bi_yearly));
                months = 6;
                break;
            case "P1Y":
                itemDuration.setText(this.itemView.getContext().getString(R.string.yearly));
                months = 12;
                break;
            case "P1W":
                itemDuration.setText(this.itemView.getContext().getString(R.string.weekly));
                months = 0;
                break;
            //no breakdown is necessary
            case "inapp":
                itemDuration.setText(this.itemView.getContext().getString(R.string.iap_duration));
                months = 0;
                break;
        }

        TextView itemPrice = this.itemView.findViewById(R.id.subscription_full_price);

        itemPrice.setText(price);

        if(this.showPriceBreakdown) {
            if (SubscriptionHelper.isSubscription(this.productDetails)) {

                if (months != 0) {
                    try {
                        // The full-period price is split evenly by months using integer division
                        // in micros. A yearly 59,990,000 micros / 12 = 4,999,166, which shows as
                        // 5.00 in a two-decimal currency. Any exception from formatting, such as
                        // an unknown currency code, switches the breakdown off instead of failing
                        // the bind.
                        String monthlyPriceString = PurchaseCardPopulator.formatPrice(priceCurrencyCode, priceAmount/months);
                        TextView fullPrice = this.itemView.findViewById(R.id.subscription_savings_text_breakdown);
                        fullPrice.setText(monthlyPriceString);
                        Logger.debug("k", "monthlyPriceString = " + monthlyPriceString);
                    } catch (Exception e) {
                        this.showPriceBreakdown = false;
                        e.printStackTrace();
                    }
                } else {
                    // Weekly plans and unlisted periods have months 0, so they get no per-month
                    // figure.
                    this.showPriceBreakdown = false;
                }
            } else {
                //do nothing just show full price
            }
        }

        Logger.debug("k","sku title [" + this.productDetails.getTitle() + "] desc [" + this.productDetails.getDescription() + "]");
        TextView itemDescriation = this.itemView.findViewById(R.id.subscription_savings_text);
        itemDescriation.setVisibility(View.VISIBLE);
        // The store description is shown only when it is non-empty, differs from the title and is
        // not contained in it. For example, title "Premium (Yearly)" with description "Premium"
        // falls back to the generic subscription or one-time text.
        if(this.productDetails.getDescription().length() != 0 &&
                !this.productDetails.getDescription().equals(this.productDetails.getTitle()) &&
                !this.productDetails.getTitle().contains(this.productDetails.getDescription())) {
            itemDescriation.setText(this.productDetails.getDescription());
        }
        else {
            if(SubscriptionHelper.isSubscription(this.productDetails)) {
                itemDescriation.setText(R.string.subs);
            }
            else {
                itemDescriation.setText(R.string.iap);
            }
        }

        // The badge appears only on the selected card, and only when showBadge is set.
        if(this.selected) {
            this.itemView.findViewById(R.id.badge).setVisibility(this.showBadge ? View.VISIBLE : View.GONE);
        }
        else {
            this.itemView.findViewById(R.id.badge).setVisibility(View.GONE);
        }

        if(this.selected) {
            this.itemView.findViewById(R.id.prices_container).setVisibility(View.VISIBLE);
            // On the selected card, the breakdown row (prefix, amount, suffix) replaces the
            // description. When the breakdown is off or the product is one-time, the description
            // shows instead.
            if(this.showPriceBreakdown && SubscriptionHelper.isSubscription(this.productDetails)) {
                itemDescriation.setVisibility(View.GONE);
                this.itemView.findViewById(R.id.savings_prefix_text).setVisibility(View.VISIBLE);
                this.itemView.findViewById(R.id.subscription_savings_text_breakdown).setVisibility(View.VISIBLE);
                this.itemView.findViewById(R.id.savings_suffix_text).setVisibility(View.VISIBLE);
            }
            else {
                itemDescriation.setVisibility(View.VISIBLE);
                this.itemView.findViewById(R.id.savings_prefix_text).setVisibility(View.GONE);
                this.itemView.findViewById(R.id.subscription_savings_text_breakdown).setVisibility(View.GONE);
                this.itemView.findViewById(R.id.savings_suffix_text).setVisibility(View.GONE);
            }
        }
        else {
            // Unselected cards hide the prices container, breakdown row and description together.
            this.itemView.findViewById(R.id.prices_container).setVisibility(View.GONE);
            this.itemView.findViewById(R.id.savings_prefix_text).setVisibility(View.GONE);
            this.itemView.findViewById(R.id.subscription_savings_text_breakdown).setVisibility(View.GONE);
            this.itemView.findViewById(R.id.savings_suffix_text).setVisibility(View.GONE);
            itemDescriation.setVisibility(View.GONE);
        }

        int smallestWidthDp = this.itemView.getResources().getConfiguration().smallestScreenWidthDp;

        // Screens wider than 360dp scale the selected card to 1.05 and others to 0.95; narrower
        // screens keep the selected card at 1.0 and shrink others to 0.80.
        final float scaleNorm = smallestWidthDp > 360 ? 1.00f * 0.95f : 1.00f * 0.80f;
        final float scaleUp = smallestWidthDp > 360 ? 1.05f * 1.00f : 1.00f * 1.00f;

        if(this.selected) {
            this.itemView.setBackgroundResource(R.drawable.drawable_pop_up);
            this.itemView.setScaleX(scaleUp);
            this.itemView.setScaleY(scaleUp);
            // bringToFront raises the enlarged card above its siblings in the parent's drawing
            // order.
            this.itemView.bringToFront();

            if(this.animationView != null) {
                this.animationView.playAnimation();
                this.animationView.setVisibility(View.VISIBLE);
            }
        } else {
            this.itemView.setBackgroundResource(R.drawable.drawable_pop_down);
            this.itemView.setScaleX(scaleNorm);
            this.itemView.setScaleY(scaleNorm);
            if(this.animationView != null) {
                this.animationView.cancelAnimation();
                this.animationView.setVisibility(View.GONE);
            }
        }
        this.itemView.setVisibility(View.VISIBLE);
    }
}
