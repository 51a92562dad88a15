/*
 * Static support for the subscription screens. It defines the store plans, parses the remote
 * "subscription_screen_format" JSON into per-side configs, matches Play Billing products and
 * subscription offers, and triggers a short vibration. It also sends analytics events, which are
 * dropped while analytics is null. Each config read fetches and parses the remote string again,
 * with no caching.
 */
package com.melvovio.subscription.library;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import app.bridge.MultiRoleDispatcher;
import app.bridge.TaggedHolder;
import app.config.OnboardingConsent;
import analytics.FirebaseAnalyticsHelper;
import app.remoteconfig.RemoteConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubscriptionHelper {
    public static final int DEFAULT_VERSION = 0;
    /**
     * Each plan lists product id, base plan id, offer id and product type; "subs" marks
     * subscriptions and "inapp" the one-time lifetime product.
     */
    public static final SubscriptionItem FREE_TRIAL_PLAN = new SubscriptionItem("v2_free_trial", "p1y", "freetrial", "subs");
    public static final SubscriptionItem MONTHLY_PLAN = new SubscriptionItem("v2_monthly_inc_offers", "p1m", null, "subs");
    public static final SubscriptionItem ANNUAL_PLAN = new SubscriptionItem("v2_annual_inc_offers", "p1y", null, "subs");
    public static final SubscriptionItem[] PLANS = {new SubscriptionItem("lifetime_subscription", null, null, "inapp"), new SubscriptionItem("v2_annual", "p1y", null, "subs"), new SubscriptionItem("v2_monthly", "p1m", null, "subs"), new SubscriptionItem("ads_only_yearly", "p1yao", null, "subs")};
    public static OnboardingConsent analytics = null;
    public static boolean trialEnabled = true;
    public static boolean offersEnabled = true;
    public static boolean legacyEnabled = true;
    public static boolean analyticsEnabled = true;
    public static boolean vibrationEnabled = true;
    public static boolean hasSubscriptions = false;
    public static boolean hasPurchases = false;
    public static String currentSource;
    public static boolean restoreInProgress = false;
    public static boolean preferOffers = false;
    public static boolean fromOnboarding = false;
    public static boolean fromNotification = false;
    public static boolean fromUserInteraction = false;
    public static String productId;

    /**
     * Converts 32 dp to pixels, with 160 dpi as the baseline. For example, at 480 dpi the result
     * is 3.0 × 32 = 96.
     */
    public static float getDensityScaledSize() {
        return (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f) * 32.0f;
    }

    /**
     * Returns null when the remote string is missing or empty, is not valid JSON, or lacks the key
     * str, because getJSONObject throws JSONException for a missing key.
     */
    public static MultiRoleDispatcher readLayoutConfig(String str) {
        String string = RemoteConfig.getInstance().config.getString("subscription_screen_format");
        if (string != null && string.length() > 0) {
            MultiRoleDispatcher multiRoleDispatcher = new MultiRoleDispatcher(16, false);
            try {
                multiRoleDispatcher.target = new JSONObject(string).getJSONObject(str);
                return multiRoleDispatcher;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Same parse as readLayoutConfig, but the chosen sub-object is wrapped in a TaggedHolder.
     */
    public static TaggedHolder readScreenConfig(String str) {
        String string = RemoteConfig.getInstance().config.getString("subscription_screen_format");
        if (string != null && string.length() > 0) {
            TaggedHolder taggedHolder = new TaggedHolder(15, false);
            try {
                taggedHolder.value = new JSONObject(string).getJSONObject(str);
                return taggedHolder;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the first product whose id equals str. A null str or an empty list returns null.
     */
    public static ProductDetails findProductBySku(String str, ArrayList arrayList) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ProductDetails productSku = (ProductDetails) it.next();
            if (str != null && str.equals(productSku.getProductId())) {
                return productSku;
            }
        }
        return null;
    }

    /**
     * Matching runs in four passes, and each returns a one-element list. The first pass needs the
     * base plan and the offer both to match. The second, used only when str2 is null, takes the
     * base plan's offer-less entry. The third takes any offer on the base plan. The fourth takes
     * the product's first offer. For example, base "p1m" with an offer that is absent falls
     * through to the third pass. A product with no subscription offers returns null.
     */
    public static ArrayList selectPlans(ProductDetails productSku, String str, String str2) {
        Logger.debug("getSubscriptionPlanFor", "sku[" + productSku.getProductId() + "] base[" + str + "] offer[" + str2 + "]");
        ArrayList arrayList = new ArrayList();
        List<ProductDetails.SubscriptionOfferDetails> list = productSku.getSubscriptionOfferDetails();
        if (list != null && list.size() > 0) {
            for (ProductDetails.SubscriptionOfferDetails subscriptionOffer : list) {
                if (str != null && str2 != null && str.equals(subscriptionOffer.getBasePlanId()) && str2.equals(subscriptionOffer.getOfferId())) {
                    Logger.debug("getSubscriptionPlanFor", "match with offer");
                    arrayList.add(subscriptionOffer);
                    return arrayList;
                }
            }
            for (ProductDetails.SubscriptionOfferDetails subscriptionOffer2 : list) {
                if (str != null && str2 == null && str.equals(subscriptionOffer2.getBasePlanId()) && subscriptionOffer2.getOfferId() == null) {
                    Logger.debug("getSubscriptionPlanFor", "match without offer");
                    arrayList.add(subscriptionOffer2);
                    return arrayList;
                }
            }
            for (ProductDetails.SubscriptionOfferDetails subscriptionOffer3 : list) {
                if (str != null && str.equals(subscriptionOffer3.getBasePlanId())) {
                    Logger.debug("getSubscriptionPlanFor", "match fallback");
                    arrayList.add(subscriptionOffer3);
                    return arrayList;
                }
            }
            Logger.debug("getSubscriptionPlanFor", "match legacy");
            arrayList.add(list.get(0));
            return arrayList;
        }
        return null;
    }

    /**
     * A 60 ms one-shot at amplitude 50 (out of 255). API 31 and above reach the vibrator through
     * VibratorManager; older versions use the vibrator service directly.
     */
    public static void vibrateShort(Context context) {
        if (context == null) {
            return;
        }
        (Build.VERSION.SDK_INT >= 31 ? ((VibratorManager) context.getSystemService("vibrator_manager")).getDefaultVibrator() : (Vibrator) context.getSystemService("vibrator")).vibrate(VibrationEffect.createOneShot(60L, 50));
    }

    /**
     * Compares the product type with "subs", ignoring case.
     */
    public static boolean isSubscription(ProductDetails productSku) {
        return "subs".equalsIgnoreCase(productSku.getProductType());
    }

    /**
     * Returns true only when the top-level JSON has at least one of "left", "center" or "right"
     * and at least one of those sub-configs reports hasAndroidId. A missing key makes its
     * readScreenConfig return null, so that side is skipped. Invalid JSON logs the failure and
     * returns false.
     */
    public static boolean hasValidConfiguration() {
        String string = RemoteConfig.getInstance().config.getString("subscription_screen_format");
        if (string != null && string.length() > 0) {
            try {
                JSONObject jSONObject = new JSONObject(string);
                if (jSONObject.has("left") || jSONObject.has("center") || jSONObject.has("right")) {
                    Logger.debug("v", "isValidConfiguration remotes are valid");
                    TaggedHolder readScreenConfig = readScreenConfig("left");
                    TaggedHolder readScreenConfig2 = readScreenConfig("center");
                    TaggedHolder readScreenConfig3 = readScreenConfig("right");
                    if (readScreenConfig != null && readScreenConfig.hasAndroidId()) {
                        return true;
                    }
                    if (readScreenConfig2 != null && readScreenConfig2.hasAndroidId()) {
                        return true;
                    }
                    if (readScreenConfig3 != null && readScreenConfig3.hasAndroidId()) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.debug("v", "isValidConfiguration failed");
        return false;
    }

    /**
     * Logs the event name, then hands the bundle to the FirebaseAnalyticsHelper singleton.
     */
    public static void sendAnalytic(Bundle bundle, String str) {
        if (analytics == null) {
            return;
        }
        Logger.debug("Analytics", "sendAnalytic [" + str + "]");
        analytics.getClass();
        FirebaseAnalyticsHelper.getInstance().logEvent(bundle, str);
    }

    public static void sendAnalyticEvent(String str) {
        if (analytics == null) {
            return;
        }
        Logger.debug("Analytics", "sendAnalytic [" + str + "]");
        analytics.getClass();
        FirebaseAnalyticsHelper.getInstance().logSimpleEvent(str);
    }
}
