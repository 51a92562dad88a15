/*
 * Routes billing library callbacks to one of four screens, chosen by the type code given at
 * construction together with the target screen object. Each callback switches on that code and
 * casts target to the matching screen. The privacy onboarding, status and departure screens react
 * only to purchase updates. The home screen also schedules an in-app message after setup, forwards
 * consume results to its UI thread and logs cancels and errors. On a purchase update it refreshes
 * its drawer, records purchase flags on a shared status reporter and rewrites analytics user
 * properties from subscription state and stored counters.
 */
package app.listeners;

import app.analytics.Analytics;
import app.billing.IapStatusReporter;
import app.departures.ui.DepartureAdapter;
import app.remoteconfig.RemoteConfig;
import app.ui.DeferredAction;
import app.ui.DispatchRunnable;
import app.ui.ArrivalBoardSelectionFragment;
import app.ui.UpsellManager;
import app.ui.UiTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.melvovio.subscription.library.PurchaseListener;
import com.melvovio.subscription.library.SubscriptionManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.ui.DepartureBoardsFragment;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

// type selects the screen held in target: 0 privacy onboarding, 1 status screen, 2 departure boards, else home
public final class BillingPurchaseListener implements PurchaseListener {
    /**
     * Fixed at construction. Every callback switches on it, and in the setup, cancel, consume and
     * error callbacks only the default (home) branch does any work.
     */
    public final int type;
    /**
     * Cast at callback time to the class that type selects, so the pair must agree: a type of 2
     * with a non-departure-boards target throws ClassCastException at the first purchase update.
     */
    public final Object target;

    public BillingPurchaseListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    private final void privacyBillingSetupFinished() {}

    private final void statusScreenBillingSetupFinished() {}

    private final void departuresBillingSetupFinished() {}

    private final void privacyConsumeResult(boolean success) {}

    private final void statusScreenConsumeResult(boolean success) {}

    private final void departuresConsumeResult(boolean success) {}

    private final void privacyPurchaseError(int resultCode) {}

    private final void statusScreenPurchaseError(int resultCode) {}

    private final void departuresPurchaseError(int resultCode) {}

    private final void privacyPurchaseCancelled() {}

    private final void statusScreenPurchaseCancelled() {}

    private final void departuresPurchaseCancelled() {}

    @Override
    public final void onBillingSetupFinished() {
        // Types 0 to 2 fall through to a bare break, so only the home screen reacts to setup
        // completing.
        switch (type) {
            case 0:
            case 1:
            case 2:
                break;
            default: {
                AppUtils.logDebug("HomeActivity", "onBillingSetup");
                HomeActivity activity = (HomeActivity) target;
                // The delay is read from remote config in seconds and scaled to milliseconds, so a
                // value of 3 posts the task 3000 ms later on the main thread, whatever thread this
                // callback arrives on.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new UiTask(activity, 8),
                        RemoteConfig.getInstance().firebaseConfig.getLong("firebase_in_app_message_show_delay_seconds") * 1000
                );
                break;
            }
        }
    }

    @Override
    public final void onPurchasesUpdated(List purchases) {
        switch (type) {
            // Privacy onboarding branch: billing is now ready, so the fragment leaves its loading
            // state and its timeout timer is stopped before it can fire.
            case 0: {
                AppUtils.logDebug("k", "onPurchasesUpdated in Privacy fragment, we're ready");
                PrivacyOnboardingFragment fragment = (PrivacyOnboardingFragment) target;
                fragment.updateUi();
                fragment.timeoutTimer.cancel();
                // The listener unregisters itself after the first update, so later purchase
                // updates no longer redraw the onboarding screen.
                SubscriptionManager.getInstance().removeListener(this);
                return;
            }
            case 1:
                ((ArrivalBoardSelectionFragment) target).loadStationStatus();
                return;
            case 2: {
                // Only a subscribed user changes the adapter's expanded flag; otherwise the
                // adapter keeps its current value. The boards are refreshed in both cases.
                boolean subscribed = AppUtils.isSubscribed();
                DepartureBoardsFragment fragment = (DepartureBoardsFragment) target;
                if (subscribed) {
                    DepartureAdapter adapter = fragment.adapter;
                    // The adapter may not exist yet if the boards have not been built, hence the
                    // null check.
                    if (adapter != null) {
                        adapter.expanded = AppUtils.isSubscribed();
                    }
                }
                fragment.refreshBoards();
                return;
            }
            default: {
                AppUtils.logDebug("HomeActivity", "onPurchasesUpdated");
                DispatchRunnable dispatch = new DispatchRunnable(this, 1);
                HomeActivity activity = (HomeActivity) target;
                // The dispatch task runs on the UI thread, but refreshMenu on the next line is
                // called directly on whatever thread delivered this callback.
                activity.runOnUiThread(dispatch);
                activity.mxDrawerLayout.refreshMenu();

                // Creates the shared reporter when it is absent, so the fetch below has an
                // instance to write the two purchase flags onto.
                if (IapStatusReporter.instance == null) {
                    IapStatusReporter.instance = new IapStatusReporter(7);
                }
                AppUtils.logDebug("o0.b", "setIapStatus");
                IapStatusReporter userState = IapStatusReporter.getInstance();
                boolean hasSubscription = SubscriptionManager.getInstance().hasAnyPurchase();
                boolean hasPurchase = SubscriptionManager.getInstance().hasAnyPurchase();
                userState.hasSubscription = hasSubscription;
                userState.hasPurchase = hasPurchase;

                Context applicationContext = activity.getApplicationContext();
                AppUtils.logDebug("a", "updateFirebaseUserProperties");
                // Analytics user properties are only rewritten when an application context is
                // available; the reporter flags above are set either way.
                if (applicationContext != null) {
                    boolean isSubscriber = SubscriptionManager.getInstance().hasAnyPurchase();
                    UpsellManager.getInstance();
                    // The "has_subscribed_before" flag separates lapsed users from users who never
                    // subscribed.
                    boolean subscribedBefore = applicationContext.getSharedPreferences("subprefs", 0)
                            .getBoolean("has_subscribed_before", false);
                    String status;
                    // An active purchase wins. Example: no purchase with has_subscribed_before
                    // true gives "lapsed", and both false gives "non_subscriber".
                    if (isSubscriber) {
                        status = "subscriber";
                    } else if (subscribedBefore) {
                        status = "lapsed";
                    } else {
                        status = "non_subscriber";
                    }
                    AppUtils.logDebug("a", "updateFirebaseUserProperties sub status [" + status + "]");
                    Analytics.setUserProperty("mxd_subscriber_status", status);

                    if (SubscriptionManager.getInstance().hasAnyPurchase()) {
                        String subscriptionType = null;
                        // The first purchased product that maps to a known plan decides the type
                        search:
                        for (Object item : SubscriptionManager.getInstance().purchases) {
                            Purchase purchase = (Purchase) item;
                            if (purchase.getProducts().size() > 0) {
                                for (String product : purchase.getProducts()) {
                                    if (product == null) {
                                        continue;
                                    }
                                    if (product.equals("standard_weekly")) {
                                        subscriptionType = "weekly";
                                        break search;
                                    }
                                    if (product.equals("standard_monthly") || product.equals("v2_monthly")
                                            || product.equals("melvovio_monthly")
                                            || product.equals("v2_monthly_inc_offers")) {
                                        subscriptionType = "monthly";
                                        break search;
                                    }
                                    if (product.equals("standard_quarterly")) {
                                        subscriptionType = "quarterly";
                                        break search;
                                    }
                                    if (product.equals("standard_annually") || product.equals("v2_annual")
                                            || product.equals("v2_free_trial") || product.equals("melvovio_annual")
                                            || product.equals("ads_only_yearly")
                                            || product.equals("v2_annual_inc_offers")) {
                                        subscriptionType = "yearly";
                                        break search;
                                    }
                                    if (product.equals("lifetime_subscription")
                                            || product.equals("lifetime_migrated")) {
                                        subscriptionType = "lifetime";
                                        break search;
                                    }
                                    if (product.equals("remove_ads") || product.equals("first_last")
                                            || product.equals("tube_exits")
                                            || product.equals("lifetime_saver")
                                            || product.equals("discount_lifetime_saver")) {
                                        subscriptionType = "gifted";
                                        break search;
                                    }
                                }
                            }
                        }
                        AppUtils.logDebug("a", "updateFirebaseUserProperties sub type [" + subscriptionType + "]");
                        // A null type leaves any previously sent subscriber type in place, because
                        // the property is not cleared.
                        if (subscriptionType != null) {
                            Analytics.setUserProperty("mxd_subscriber_type", subscriptionType);
                        }
                    }

                    SharedPreferences counters = applicationContext.getSharedPreferences("firebasecounters", 0);
                    long dateInstalled = counters.getLong("dateInstalled", 0L);
                    // A stored value of 0 means no install date was recorded, so the property is
                    // skipped. DAYS.convert truncates: 90,000,000 ms since install reports "1".
                    if (dateInstalled > 0L) {
                        long sinceInstall = new Date().getTime() - dateInstalled;
                        Analytics.setUserProperty("Days_Since_Install",
                                "" + TimeUnit.DAYS.convert(sinceInstall, TimeUnit.MILLISECONDS));
                    }
                    // Sessions and saved favourites are sent on every update, with a missing
                    // session counter reported as "0".
                    Analytics.setUserProperty("Sessions_since_install", "" + counters.getLong("numberOfSessions", 0L));
                    Analytics.setUserProperty("Number_Favourites_Saved",
                            "" + FavouriteManager.loadFavourites(applicationContext).size());
                    long dateRegistered = counters.getLong("dateRegistered", 0L);
                    // The registered-user properties are sent only once a registration date
                    // exists, and the registered session count depends on it too.
                    if (dateRegistered > 0L) {
                        long sinceRegistered = new Date().getTime() - dateRegistered;
                        Analytics.setUserProperty("Days_since_registered",
                                "" + TimeUnit.DAYS.convert(sinceRegistered, TimeUnit.MILLISECONDS));
                        Analytics.setUserProperty("Sessions_registered",
                                "" + counters.getLong("numberOfSessionsRegistered", 0L));
                    }
                    AppUtils.logDebug("a", "updateFirebaseUserProperties done");
                }
                return;
            }
        }
    }

    @Override
    public final void onPurchaseCancelled() {
        switch (type) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                AppUtils.logDebug("HomeActivity", "onUserCancelled");
                break;
        }
    }

    @Override
    public final void onConsumeResult(boolean success) {
        switch (type) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                ((HomeActivity) target).runOnUiThread(new DeferredAction(0, this, success));
                break;
        }
    }

    @Override
    public final void onPurchaseError(int resultCode) {
        switch (type) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                AppUtils.logDebug("HomeActivity", "onPurchaseError");
                break;
        }
    }
}
