/*
 * Keeps subscription and upsell state in the subprefs SharedPreferences file and decides when the
 * subscription screen is shown. saveUserSubscriptionState refreshes the flags that depend on
 * purchases. shouldUserSeeFreeTrialUpsell calls it first, then combines remote config values, app
 * use counts and stored times to choose a session upsell, a timed upsell or none, and leaves its
 * choice on SubscriptionManager. The show methods build the argument bundle for
 * BaseSubscriptionFragment and show it only while the activity is resumed. A single instance holds
 * the HomeActivity that the upsell check, the dismiss handler and markSubscriptionPagesSeen use.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.Logger;
import com.melvovio.subscription.library.OffersUpsellCallback;
import com.melvovio.subscription.library.SubscriptionHelper;
import com.melvovio.subscription.library.SubscriptionManager;

import java.util.concurrent.TimeUnit;

import app.config.OnboardingConsent;
import app.remoteconfig.RemoteConfig;
import app.upsell.UpsellController;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Upsell and subscriber state. Everything is stored in the "subprefs" preferences file.
 */
public final class UpsellManager {
    /**
     * Public, static and not final, so code outside this class can also replace or clear it.
     */
    public static UpsellManager instance;
    /**
     * Set from outside this class. onSubscriptionScreenDismissed and markSubscriptionPagesSeen
     * read it, and shouldUserSeeFreeTrialUpsell reads it through UpsellController.
     */
    public HomeActivity activity;

    /**
     * Created on first call and then reused.
     */
    public static UpsellManager getInstance() {
        if (instance == null) {
            instance = new UpsellManager();
        }
        return instance;
    }

    public static void saveSubscriptionViewsCount(FragmentActivity fragmentActivity) {
        Logger.debug("Q", "saveSubscriptionViewsCount");
        // Mode 0 is Context.MODE_PRIVATE, as in every subprefs lookup here.
        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("subprefs", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // A missing count reads as 0, so the first view stores 1.
        long viewCount = sharedPreferences.getLong("subscription_screen_view_count", 0);
        edit.putLong("subscription_screen_view_count", viewCount + 1);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read sees the new count.
        edit.apply();
    }

    public static void saveUserHasHadFreeTrial(Context context) {
        Logger.debug("Q", "saveUserHasHadFreeTrial");
        // A null context is skipped and nothing is stored.
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences("subprefs", 0).edit();
            edit.putBoolean("known_free_trial", true);
            edit.apply();
        }
    }

    /**
     * Overwrites any earlier time, so the timed upsell counts from the most recent view.
     */
    public static void saveUserSeenSubscriptionPages(Context context) {
        Logger.debug("Q", "saveUserSeenSubscriptionPages");
        SharedPreferences.Editor edit = context.getSharedPreferences("subprefs", 0).edit();
        // Wall-clock milliseconds; shouldUserSeeFreeTrialUpsell measures whole days from this
        // value.
        edit.putLong("last_view", System.currentTimeMillis());
        edit.apply();
    }

    /**
     * With any purchase, stamps the active date, sets subscribed-before and clears lapsed. With no
     * purchase, a past subscriber is marked lapsed.
     */
    public static void saveUserSubscriptionState(Context context) {
        // Asked again on every call, so the stored flags follow whatever SubscriptionManager
        // reports right now.
        if (SubscriptionManager.getInstance().hasAnyPurchase()) {
            Logger.debug("Q", "saveUserSubscriptionState user subscribed");
            // Only a purchase of the v2_free_trial feature records that the free trial has been
            // used.
            if (SubscriptionManager.getInstance().hasPurchasedFeature("v2_free_trial")) {
                saveUserHasHadFreeTrial(context);
            }
            Logger.debug("Q", "saveUserCurrentlyKnownSubscriberDate");
            SharedPreferences.Editor edit = context.getSharedPreferences("subprefs", 0).edit();
            // All three values go through one editor and one apply, so they are written together.
            edit.putLong("known_active_sub_date", System.currentTimeMillis());
            edit.putBoolean("has_subscribed_before", true);
            edit.putBoolean("has_subscriber_lapsed", false);
            edit.apply();
        } else {
            Logger.debug("Q", "saveUserSubscriptionState user not subscribed");
            // Only the first change to lapsed sends the analytics event. The lapsed flag blocks
            // repeats until a purchase clears it.
            if (context.getSharedPreferences("subprefs", 0).getBoolean("has_subscribed_before", false) && !context.getSharedPreferences("subprefs", 0).getBoolean("has_subscriber_lapsed", false)) {
                Logger.debug("Q", "saveUserLapsedState");
                SharedPreferences.Editor lapsedEdit = context.getSharedPreferences("subprefs", 0).edit();
                lapsedEdit.putBoolean("has_subscriber_lapsed", true);
                lapsedEdit.apply();
                // Sent after the lapsed flag is queued, so a later call in the same lapse skips
                // this branch.
                SubscriptionHelper.sendAnalyticEvent("Sub_User_Status_Changed");
            }
        }
    }

    /**
     * Decides whether to show a free trial upsell. On true it leaves currentSkuName and
     * pendingArgs on SubscriptionManager for the subscription screen.
     */
    public static boolean shouldUserSeeFreeTrialUpsell(Context context) {
        Logger.debug("Q", "shouldUserSeeFreeTrialUpsell");
        // Must run before the reads below, since it refreshes known_active_sub_date.
        saveUserSubscriptionState(context);
        // A current subscriber gets false here before any remote config is read.
        if (SubscriptionManager.getInstance().hasAnyPurchase()) {
            Logger.debug("Q", "shouldUserSeeFreeTrialUpsell user subscribed, so no");
            return false;
        } else if (!RemoteConfig.getInstance().config.getBoolean("subscription_upsell_enabled")) {
            Logger.debug("Q", "shouldUserSeeFreeTrialUpsell not enabled, so no");
            return false;
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("subprefs", 0);
            long lastView = sharedPreferences.getLong("last_view", 0);
            // The first call stores now as the last view, so the timed upsell waits a full period
            // from first use.
            if (lastView == 0) {
                lastView = System.currentTimeMillis();
                saveUserSeenSubscriptionPages(context);
            }
            // One value serves as both the cooldown after a subscription and the interval between
            // timed upsells.
            long frequencyDays = RemoteConfig.getInstance().config.getLong("subscription_upsell_frequency_days");
            Logger.debug("Q", "shouldUserSeeFreeTrialUpsell remote value [" + frequencyDays + "]");
            // Written only by saveUserSubscriptionState while a purchase exists, so it holds the
            // last time the user was seen subscribed.
            long knownSubDate = sharedPreferences.getLong("known_active_sub_date", 0);
            // Whole days, truncated: 36 hours since the last subscription counts as 1.
            long convert = TimeUnit.DAYS.convert(System.currentTimeMillis() - knownSubDate, TimeUnit.MILLISECONDS);
            // A date of 0 means the user was never seen subscribed, so no cooldown applies.
            if (knownSubDate == 0 || convert >= frequencyDays) {
                // The use count comes from the activity of UpsellController's manager; the context
                // argument is not used for it.
                long appUses = AppUtils.getAppUses(((UpsellManager) UpsellController.instance.upsellManager).activity);
                long initialSessions = RemoteConfig.getInstance().config.getLong("subscription_upsell_initial_sessions");
                Logger.debug("Q", "shouldUserSeeFreeTrialUpsell remote sessions value [" + initialSessions + "]");
                // The session upsell fires only on the exact count. With initialSessions 5, use 5
                // returns true, while uses 4 and 6 go on to the timed check. A value of 0 turns it
                // off.
                if (initialSessions == 0 || appUses != initialSessions) {
                    // A frequency of zero or less turns the timed upsell off.
                    if (frequencyDays <= 0) {
                        Logger.debug("Q", "shouldUserSeeFreeTrialUpsell time limit zero or less, so no");
                    } else {
                        // Counts from lastView, which on the very first call is now: that gives 0
                        // days, and so false.
                        long daysSinceLastView = TimeUnit.DAYS.convert(System.currentTimeMillis() - lastView, TimeUnit.MILLISECONDS);
                        // Strictly greater. With a frequency of 7, it needs at least 8 whole days
                        // since the last view.
                        if (daysSinceLastView > frequencyDays) {
                            Logger.debug("Q", "shouldUserSeeFreeTrialUpsell user last seen [" + daysSinceLastView + "] days ago, so yes");
                            // Leaves the sku name and a time argument, the frequency in days, for
                            // the subscription screen.
                            SubscriptionManager.getInstance().currentSkuName = "Timed_Upsell_Free";
                            Bundle bundle = new Bundle();
                            bundle.putLong("time", frequencyDays);
                            SubscriptionManager.getInstance().pendingArgs = bundle;
                            return true;
                        }
                        Logger.debug("Q", "shouldUserSeeFreeTrialUpsell user last seen [" + daysSinceLastView + "] days ago, so no");
                    }
                    return false;
                } else {
                    Logger.debug("Q", "shouldUserSeeFreeTrialUpsell user has had [" + appUses + "] sessions, so yes");
                    // The session upsell passes the configured session count as its argument, in
                    // place of a time.
                    SubscriptionManager.getInstance().currentSkuName = "Session_Upsell_Free";
                    Bundle sessionsBundle = new Bundle();
                    sessionsBundle.putLong("sessions", initialSessions);
                    SubscriptionManager.getInstance().pendingArgs = sessionsBundle;
                    return true;
                }
            } else {
                // Still in the cooldown: with a frequency of 7, a subscription seen 3 whole days
                // ago ends here with false.
                Logger.debug("Q", "shouldUserSeeFreeTrialUpsell user was subbed [" + convert + "] days ago, so no");
                return false;
            }
        }
    }

    /**
     * The view is counted before the lifecycle check, so the count rises even when no dialog is
     * shown.
     */
    public static void showUpsell(FragmentActivity fragmentActivity) {
        Logger.debug("Q", "showSubscriptionUpsellFromRemoteTrigger from remote trigger");
        saveSubscriptionViewsCount(fragmentActivity);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOnboarding", false);
        bundle.putBoolean("fromRemoteUpsell", true);
        bundle.putInt("statusBarHeight", 0);
        bundle.putInt("navigationBarHeight", 0);
        SubscriptionHelper.restoreInProgress = true;
        // The dialog is built even when it is not going to be shown.
        DialogFragment newInstance = BaseSubscriptionFragment.newInstance(bundle);
        // Shown only when at least RESUMED. restoreInProgress is set to true either way.
        if (((LifecycleRegistry) fragmentActivity.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
            newInstance.show(fragmentActivity.getSupportFragmentManager(), "w");
        }
    }

    /**
     * Same as above, except no view is counted and a null activity just skips showing.
     */
    public static void showSubscriptions(FragmentActivity fragmentActivity) {
        Logger.debug("Q", "showSubscriptionUpsellFromRemoteTrigger from remote trigger");
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOnboarding", false);
        bundle.putBoolean("fromRemoteUpsell", true);
        bundle.putInt("statusBarHeight", 0);
        bundle.putInt("navigationBarHeight", 0);
        SubscriptionHelper.restoreInProgress = true;
        DialogFragment newInstance = BaseSubscriptionFragment.newInstance(bundle);
        if (fragmentActivity != null && ((LifecycleRegistry) fragmentActivity.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
            newInstance.show(fragmentActivity.getSupportFragmentManager(), "w");
        }
    }

    public void onSubscriptionScreenDismissed() {
        HomeActivity homeActivity = this.activity;
        // Without an activity nothing happens, including the orientation reset.
        if (homeActivity != null) {
            AppUtils.logDebug("HomeActivity", "onSubscriptionScreenDismissed");
            // runOnUiThread runs mode 12 at once when already on the main thread and posts it
            // otherwise.
            homeActivity.runOnUiThread(new UiTask(homeActivity, 12));
            // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which releases any orientation lock.
            homeActivity.setRequestedOrientation(-1);
        }
    }

    /**
     * The eligibility check picks free trial or offers based on offerFreeTrial. Its callback
     * receives the bundle and the activity to show the upsell.
     */
    public void showSubscriptionUpsellFromOnboarding(FragmentActivity fragmentActivity, boolean isYearly, boolean offerFreeTrial, String skuName) {
        Bundle bundle = new Bundle();
        Logger.debug("Q", "showSubscriptionUpsellFromOnboarding heights[0][0]");
        bundle.putInt("statusBarHeight", 0);
        bundle.putInt("navigationBarHeight", 0);
        // Unlike the remote-trigger bundles, which set fromRemoteUpsell, this bundle sets
        // presentOffer.
        bundle.putBoolean("presentOffer", true);
        bundle.putBoolean("isYearly", isYearly);
        bundle.putBoolean("offerFreeTrial", offerFreeTrial);
        SubscriptionManager.getInstance().currentSkuName = skuName;
        // Clears arguments left behind by an earlier timed or session upsell.
        SubscriptionManager.getInstance().pendingArgs = null;
        // Both boolean parameters are also copied into SubscriptionHelper's static hasPurchases
        // and hasSubscriptions, overwriting any earlier values.
        SubscriptionHelper.hasPurchases = isYearly;
        SubscriptionHelper.hasSubscriptions = offerFreeTrial;
        SubscriptionHelper.restoreInProgress = true;
        if (offerFreeTrial) {
            // Both paths use the same callback type, which holds this manager, the bundle and the
            // activity until the eligibility answer arrives.
            SubscriptionManager.getInstance().checkFreeTrialEligibility(new OffersUpsellCallback(this, bundle, fragmentActivity));
        } else {
            SubscriptionManager.getInstance().checkOffersEligibility(new OffersUpsellCallback(this, bundle, fragmentActivity));
        }
    }

    /**
     * Stores this view's time, which the timed upsell counts days from, and marks the pages seen.
     */
    public void markSubscriptionPagesSeen() {
        HomeActivity homeActivity = this.activity;
        // The getClass results are discarded; in the second call only getInstance matters, because
        // it creates this class's instance if it is missing.
        OnboardingConsent.getInstance().getClass();
        getInstance().getClass();
        // The stored activity serves as the context, and saveUserSeenSubscriptionPages calls
        // getSharedPreferences on it directly, so activity must not be null here.
        saveUserSeenSubscriptionPages(homeActivity);
        // A static flag on OnboardingConsent, set after the view time is queued.
        OnboardingConsent.subscriptionPagesSeen = true;
    }
}
