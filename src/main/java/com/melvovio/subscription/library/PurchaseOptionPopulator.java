/*
 * Binds subscription rows that may carry a second, discounted offer and an ads-only variant tagged
 * "ao". populatePurchaseScreen takes the base plan from SubscriptionHelper.selectPlans and looks
 * for a matching offer in the product's offer list. When an offer exists, it shows the offer price
 * next to the struck-through regular price, plus a saving percentage in two badges. The "ao" tag
 * then decides the breakdown text, the extra ads-only label and whether the row stays visible at
 * all, using SubscriptionManager.hasAdsOnlyPurchase.
 */
package com.melvovio.subscription.library;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import com.android.billingclient.api.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Binds one purchase option row (itemView) from its ProductDetails. It sets highlighted when the row
 * matches the selected option, then fills the period, price, offer badge and description views.
 * productDetails, itemView and subscriptionPeriod must be set before populatePurchaseScreen runs,
 * and offerContainer must be set whenever an offer is found.
 */
public final class PurchaseOptionPopulator
{
    public String sku;
    /**
     * Only populatePurchaseScreen changes it, and it is set true only inside a branch that needs
     * it already true, so once false it stays false on this instance.
     */
    public boolean showPriceBreakdown = true;
    public ProductDetails productDetails;
    /**
     * Overwritten on every subscription bind with the first plan returned by selectPlans.
     */
    public ProductDetails.SubscriptionOfferDetails baseOfferDetails;
    /**
     * Assigned only when a matching offer is found and never cleared here, so an offer found in
     * one call remains for later calls.
     */
    public ProductDetails.SubscriptionOfferDetails offerDetails;
    public boolean highlighted;
    public boolean showBadge;
    /**
     * Holds badge_text_offer; it is shown or hidden by the badge logic near the end of
     * populatePurchaseScreen.
     */
    public RelativeLayout offerContainer;
    public LottieAnimationView animationView;
    /**
     * Compared with the selected row's value in place of a product id when deciding highlighting.
     */
    public String subscriptionPeriod;
    public String basePlanId;
    public String offerId;
    public String offerToken;

    public View itemView;

    /**
     * Same micros-to-currency conversion as PurchaseCardPopulator.formatPrice, then passed as the
     * single argument of R.string.monthly_price. For example, 2,500,000 micros in a two-decimal
     * currency formats as 2.50 before insertion.
     */
    public static String formatMonthlyPrice(Context context, String currencyCode, long priceMicros) {
        if(currencyCode == null) {
            return "";
        }

        Logger.debug("i","currency code[" + currencyCode + "] price[" + priceMicros + "]");
        Currency currency = Currency.getInstance(currencyCode);
        Logger.debug("i","currency matched[" + currency.getDisplayName() + "] symbol[" + currency.getSymbol() + "]");

        int fractionDigits = currency.getDefaultFractionDigits();
        Logger.debug("i","currency decimals[" + currency.getDefaultFractionDigits() + "]");

        BigDecimal multiplier = new BigDecimal(1e6);

        DecimalFormat currencyFormatter = (DecimalFormat) NumberFormat.getCurrencyInstance();
        currencyFormatter.setCurrency(currency);

        BigDecimal result = new BigDecimal(priceMicros).divide(multiplier, fractionDigits, RoundingMode.HALF_UP);

        Logger.debug("i","currency result[" + currencyFormatter.format(result) + "]");

        return context.getString(R.string.monthly_price, currencyFormatter.format(result).toString());
    }

    public final void populatePurchaseScreen(PurchaseOptionPopulator selectedProduct, Context context) {
        // Same three-way id match as PurchaseCardPopulator, except that the period string replaces
        // the product id. Two rows with equal periods and no plan ids therefore both match the
        // same selection.
        if(this.basePlanId != null && this.offerId != null)  {
           this.highlighted = this.subscriptionPeriod.equals(selectedProduct.subscriptionPeriod) &&
                   this.basePlanId.equals(selectedProduct.basePlanId) &&
                   this.offerId.equals(selectedProduct.offerId);
        }
        else if(this.basePlanId != null) {
            this.highlighted = this.subscriptionPeriod.equals(selectedProduct.subscriptionPeriod) &&
                    this.basePlanId.equals(selectedProduct.basePlanId) &&
                    (selectedProduct.offerId == null);
        }
        else {
            this.highlighted = this.subscriptionPeriod.equals(selectedProduct.subscriptionPeriod) &&
                    selectedProduct.basePlanId == null &&
                    selectedProduct.offerId == null;
        }
        String price = null, priceCurrencyCode = null, itemPeriod = null, offerPrice = null;
        long priceAmount = 0;

        Logger.debug("i","populatePurchaseScreen");
        Logger.debug("i","populatePurchaseScreen product id [" + this.productDetails.getProductId() + "]");

        List<String> offerTags = new ArrayList<>();
        if(SubscriptionHelper.isSubscription(this.productDetails)) {
            Logger.debug("i","populatePurchaseScreen sub");

            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = SubscriptionHelper.selectPlans(this.productDetails, this.basePlanId, this.offerId);
            // The first plan becomes the base. Its last pricing phase feeds the displayed regular
            // price and period, and its tags drive every "ao" check below.
            this.baseOfferDetails = subscriptionOfferDetails.get(0);
            if (baseOfferDetails != null) {
                Logger.debug("i", "populatePurchaseScreen matched to base plan and offer");
                ProductDetails.PricingPhase pricingPhase = baseOfferDetails.getPricingPhases().getPricingPhaseList()
                        .get(baseOfferDetails.getPricingPhases().getPricingPhaseList().size() - 1);
                price = pricingPhase.getFormattedPrice();
                priceAmount = pricingPhase.getPriceAmountMicros();
                priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                itemPeriod = pricingPhase.getBillingPeriod();
                offerTags = baseOfferDetails.getOfferTags();

                // check if there are offers
                if (this.productDetails.getSubscriptionOfferDetails().size() > 1) {
                    // offerDetails ends as the last entry whose offerId equals this row's offerId. It is
                    // assigned only when this row has an offerId and there is more than one offer detail.
                    for (ProductDetails.SubscriptionOfferDetails offer : this.productDetails.getSubscriptionOfferDetails()) {
                        if (this.offerId != null && this.offerId.equals(offer.getOfferId())) {
                            // TODO check if this offer is the ads only how?
                            this.offerDetails = offer;
                        }
                    }
                }
                // The offer's first pricing phase gives its price, while the regular price comes
                // from the base plan's last phase.
                if (this.offerDetails != null) {
                    // get the price of the offer
                    offerPrice = (this.offerDetails.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                }
            }
        }
        else {
            Logger.debug("i","populatePurchaseScreen IAP");
            price = this.productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            priceAmount = this.productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            priceCurrencyCode = this.productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            // A one-time product has no offer tags, so offerTags stays the empty list and none of
            // the "ao" branches apply.
            itemPeriod = this.productDetails.getProductType();
        }

        Logger.debug("i","price = " + price);
        TextView itemDuration = this.itemView.findViewById(R.id.subscription_duration);
        //ISO_8601 period format
        int months = 0;
        // Unlisted periods leave months at 0 and the duration text unchanged.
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
        Logger.debug("i","populatePurchaseScreen months: " + months + " --- Subscription period: " + itemPeriod);

        TextView itemPrice = this.itemView.findViewById(R.id.subscription_full_price);

        itemPrice.setText(price);

        if(this.offerDetails != null) {
            // offer price followed by the struck-through regular price
            String priceStr = offerPrice;
            // For offerPrice "$4.99" and price "$9.99", the text is "$4.99 $9.99" and both spans
            // cover index 6 to the end, striking and greying only the regular price.
            SpannableString string = new SpannableString(priceStr + " " + price);
            string.setSpan(new StrikethroughSpan(), priceStr.length() + 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(Color.GRAY), priceStr.length() + 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemPrice.setText(string);

            // The saving compares the first pricing phases of both plans and is truncated by the
            // int cast: base 10,000,000 and offer 6,500,000 micros give 35. If the offer costs
            // more, the difference is taken relative to the offer price, so the number shown is
            // never negative.
            long basePlanPrice = (this.baseOfferDetails.getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
            long offerPrice2 = (this.offerDetails.getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
            int percentSaving = 0;

            if(basePlanPrice > offerPrice2) {
                percentSaving = (int) (((double)(basePlanPrice - offerPrice2) / (double)basePlanPrice) * 100);
            }
            else {
                percentSaving = (int) (((double)(offerPrice2 - basePlanPrice) / (double)offerPrice2) * 100);
            }

            // offerContainer must be set by now, because its badge receives the same text as the
            // row's own badge_text.
            TextView badgeTextOffers = this.offerContainer.findViewById(R.id.badge_text_offer);
            TextView badgeTextOffered = this.itemView.findViewById(R.id.badge_text);
            String text = context.getString(R.string.save_percentage, String.valueOf(percentSaving));
            badgeTextOffered.setText(text);
            badgeTextOffers.setText(text);
            Logger.debug("i","populatePurchaseScreen offer price works out at: "  + text);
        }

        if(this.showPriceBreakdown) {
            if (SubscriptionHelper.isSubscription(this.productDetails)) {

                if (months != 0) {
                    // Only yearly rows without the "ao" tag get a monthly figure in
                    // subscription_savings_text. For example, 59,990,000 micros / 12 = 4,999,166,
                    // formatted to 5.00 inside monthly_price. A formatting error turns the
                    // breakdown off.
                    if(months == 12 && !offerTags.contains("ao")) {
                        this.showPriceBreakdown = true;
                        Logger.debug("i", "populatePurchaseScreen show price breakdown true");
                        try {
                            TextView fullPrice = this.itemView.findViewById(R.id.subscription_savings_text);
                            String monthlyPriceString = PurchaseOptionPopulator.formatMonthlyPrice(context, priceCurrencyCode, priceAmount / months);
                            fullPrice.setText(monthlyPriceString);
                            fullPrice.setVisibility(View.VISIBLE);
                            Logger.debug("i", "monthlyPriceString = " + monthlyPriceString);
                        } catch (Exception e) {
                            this.showPriceBreakdown = false;
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Monthly, quarterly and half-year rows lose the breakdown. An "ao" row
                        // keeps it true, so the store description below never overwrites the
                        // ads-only question set here.
                        this.showPriceBreakdown = false;
                        if(offerTags.contains("ao")) {
                            this.showPriceBreakdown = true;
                            TextView desc = this.itemView.findViewById(R.id.subscription_savings_text);
                            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.FILL_PARENT);
                            // LayoutParams margins are raw pixels, so this 24 does not scale with
                            // screen density.
                            param2.bottomMargin = 24;

                            desc.setLayoutParams(param2);
                            Logger.debug("i", "populatePurchaseScreen show price breakdown true -- is ads only");
                            desc.setText(R.string.ads_only_question_too);
                        }
                    }
                } else {
                    // Weekly rows and unlisted periods have months 0 and never get a breakdown.
                    this.showPriceBreakdown = false;
                    Logger.debug("i", "populatePurchaseScreen show price breakdown false");
                }
            } else {
                //do nothing just show full price
            }
        }

        Logger.debug("i","sku title [" + this.productDetails.getTitle() + "] desc [" + this.productDetails.getDescription() + "]");
        TextView itemDescriation = this.itemView.findViewById(R.id.subscription_savings_text);
        itemDescriation.setVisibility(View.VISIBLE);
        // When the breakdown is on, subscription_savings_text already holds the monthly price or
        // the ads-only text, so the store description is applied only when it is off.
        if(!showPriceBreakdown) {
            // problem here down the road if we use description field as is can return the title of the sku, maybe different, case
            if (this.productDetails.getDescription().length() != 0 && !this.productDetails.getDescription().equals(this.productDetails.getTitle()) && !this.productDetails.getTitle().contains(this.productDetails.getDescription())) {
                itemDescriation.setText(this.productDetails.getDescription());
                Logger.debug("i","populatePurchaseScreen show default product description: " + this.productDetails.getDescription());
            } else {
                Logger.debug("i","populatePurchaseScreen show a different description");

                if (SubscriptionHelper.isSubscription(this.productDetails)) {
                    itemDescriation.setText(R.string.subs);
                } else {
                    itemDescriation.setText(R.string.iap);
                }
            }
        }

        // An "ao" row takes the unhighlighted path here even when highlighted. INVISIBLE rather
        // than GONE keeps the badge's layout space.
        if(this.highlighted && !offerTags.contains("ao")) {
            this.itemView.findViewById(R.id.badge).setVisibility(this.showBadge ? View.VISIBLE : View.INVISIBLE);
            Logger.debug("i","populatePurchaseScreen highlighted and not an offer");

            // For a highlighted offer row, the plain badge is forced visible with the best_offer
            // text whatever showBadge says, and the offer container is shown.
            if(this.offerDetails != null) {
                Logger.debug("i","populatePurchaseScreen highlighted and is offer");
                this.itemView.findViewById(R.id.blurred_badge).setVisibility(View.GONE);
                this.itemView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                TextView badgeText = this.itemView.findViewById(R.id.badge);
                badgeText.setText(R.string.best_offer);
                this.offerContainer.setVisibility(View.VISIBLE);
            }
        }
        else {
            Logger.debug("i","populatePurchaseScreen not highlighted and not an offer");
            this.itemView.findViewById(R.id.badge).setVisibility(View.INVISIBLE);

            // Without highlight, an offer row switches to the blurred badge and hides the offer
            // container.
            if(this.offerDetails != null) {
                Logger.debug("i","populatePurchaseScreen not highlighted and is an offer");
                this.itemView.findViewById(R.id.blurred_badge).setVisibility(View.VISIBLE);
                this.itemView.findViewById(R.id.badge).setVisibility(View.GONE);
                this.offerContainer.setVisibility(View.GONE);
            }
        }

        // Only "ao" rows show the combined ad_free and no_but_ads_only label; other rows keep its
        // space as INVISIBLE.
        if(offerTags.contains("ao")) {
            Logger.debug("i","populatePurchaseScreen is ads only - show alternative text");
            TextView adsOnlyText = this.itemView.findViewById(R.id.ads_only_text);
            adsOnlyText.setText(context.getString(R.string.ad_free) + " " + context.getString(R.string.no_but_ads_only));
            this.itemView.findViewById(R.id.ads_only_text).setVisibility(View.VISIBLE);
        }
        else {
            Logger.debug("i","populatePurchaseScreen not ads only - hide alternative text");
            this.itemView.findViewById(R.id.ads_only_text).setVisibility(View.INVISIBLE);
        }

        // "ao" rows always show the description, whatever their highlight. Other rows show it only
        // when highlighted, and hide it as INVISIBLE so it still takes up space.
        if(offerTags.contains("ao")) {
            Logger.debug("i","populatePurchaseScreen is ads only - show description");
            itemDescriation.setVisibility(View.VISIBLE);
        }
        else if (this.highlighted) {
            Logger.debug("i","populatePurchaseScreen not ads only and is highlighted - show description");
            itemDescriation.setVisibility(View.VISIBLE);
        }
        else {
            Logger.debug("i","populatePurchaseScreen not ads only and not highlighted - hide description");
            itemDescriation.setVisibility(View.INVISIBLE);
        }

        int smallestWidthDp = this.itemView.getResources().getConfiguration().smallestScreenWidthDp;

        // On narrow screens, unhighlighted rows shrink only to 0.96, against 0.80 in
        // PurchaseCardPopulator; wider screens use 0.95 and 1.05 as there.
        final float scaleNorm = smallestWidthDp > 360 ? 1.00f * 0.95f : 1.00f * 0.96f;
        final float scaleUp = smallestWidthDp > 360 ? 1.05f * 1.00f : 1.00f * 1.00f;

        if(this.highlighted) {
            this.itemView.setBackgroundResource(R.drawable.drawable_pop_up);
            this.itemView.setScaleX(scaleUp);
            this.itemView.setScaleY(scaleUp);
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
        // An "ao" row is removed from the layout when SubscriptionManager reports an ads-only
        // purchase; every other row is made visible.
        if(SubscriptionManager.getInstance().hasAdsOnlyPurchase() &&
        offerTags.contains("ao")) {
            this.itemView.setVisibility(View.GONE);
        }
        else {
            this.itemView.setVisibility(View.VISIBLE);
        }
    }
}
