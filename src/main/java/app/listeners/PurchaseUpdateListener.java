/*
 * Purchase listener with two roles fixed by the constructor used. In mode 0, each purchase update
 * decides whether the dispatcher shows onboarding, the free-trial upsell or neither, reading and
 * updating static flags on OnboardingConsent; in mode 1 it rebuilds a route result fragment's
 * segments into its adapter. Only onPurchasesUpdated does any work, and neither mode reads the
 * purchase list passed in.
 */
package app.listeners;

import app.bridge.MultiRoleDispatcher;
import app.config.AppConfig;
import app.config.OnboardingConsent;
import app.route2.RouteSegmentAdapter;
import app.startup.AppLoadCallback;
import app.ui.UpsellManager;
import app.ui.RouteResultFragment;

import android.content.Context;

import com.melvovio.subscription.library.PurchaseListener;
import com.melvovio.subscription.library.SubscriptionManager;

import java.util.List;

import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Purchase listener that either routes the onboarding flow or refreshes the
 * route segments once purchases are updated
 */
public final class PurchaseUpdateListener implements PurchaseListener {
    public final int mode;
    /**
     * The fields swap roles between constructors: in mode 0 host is the dispatcher and context a
     * Context; in mode 1 host is the adapter and context the fragment.
     */
    public final Object host;
    public final Object context;

    public PurchaseUpdateListener(MultiRoleDispatcher multiRoleDispatcher, Context context) {
        this.mode = 0;
        this.host = multiRoleDispatcher;
        this.context = context;
    }

    public PurchaseUpdateListener(RouteResultFragment routeResultFragment, RouteSegmentAdapter routeSegmentAdapter) {
        this.mode = 1;
        this.context = routeResultFragment;
        this.host = routeSegmentAdapter;
    }

    private void finish() {
    }

    private void prepare() {
    }

    private void reset() {
    }

    private void clear() {
    }

    private void setIndex(int index) {
    }

    private void setLoading(boolean ok) {
    }

    private void setProgress(int progress) {
    }

    private void setVisible(boolean visible) {
    }

    @Override
    public void onBillingSetupFinished() {
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public void onConsumeResult(boolean success) {
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public void onPurchaseCancelled() {
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public void onPurchaseError(int error) {
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public void onPurchasesUpdated(List list) {
        switch (this.mode) {
            case 0: {
                MultiRoleDispatcher multiRoleDispatcher = (MultiRoleDispatcher) this.host;
                // Updated first so the checks below use the current purchase state.
                OnboardingConsent.userHasPurchase = SubscriptionManager.getInstance().hasAnyPurchase();
                // The checks run in order and the first match wins: onboarding already on screen,
                // onboarding not yet seen under GDPR v3, or a former subscriber with no purchase,
                // for whom grantPending is also set.
                if (OnboardingConsent.isCurrentlyDisplaying()) {
                    multiRoleDispatcher.onNotShowOnBoarding();
                    return;
                }
                if (!OnboardingConsent.seenWithGdprV3) {
                    multiRoleDispatcher.onShowOnBoarding();
                    return;
                }
                if (!OnboardingConsent.userHasPurchase && OnboardingConsent.seenAsSub) {
                    OnboardingConsent.grantPending = true;
                    multiRoleDispatcher.onShowOnBoarding();
                    return;
                }
                UpsellManager instance = UpsellManager.getInstance();
                Context ctx = (Context) this.context;
                // Reached only when none of the above matched; either the upsell is shown or
                // onboarding is skipped.
                if (UpsellManager.shouldUserSeeFreeTrialUpsell(ctx)) {
                    multiRoleDispatcher.onShowSubscriptionUpsell();
                } else {
                    multiRoleDispatcher.onNotShowOnBoarding();
                }
                // The load callback fires only on this path; the three earlier returns skip it.
                if (AppConfig.getInstance().loadCallback != null) {
                    ((AppLoadCallback) AppConfig.getInstance().loadCallback).onApplicationLoad();
                    return;
                }
                return;
            }
            default:
                RouteSegmentAdapter routeSegmentAdapter = (RouteSegmentAdapter) this.host;
                // Segments are rebuilt only for users with premium access and no active
                // subscription, and otherwise nothing changes. The new list is handed to the
                // adapter before notifyDataSetChanged so the redraw uses it.
                if (AppUtils.hasPremiumAccess() && !AppUtils.hasActiveSubscription()) {
                    ((RouteResultFragment) this.context).segments = ((RouteResultFragment) this.context).buildSegments();
                    routeSegmentAdapter.segments = ((RouteResultFragment) this.context).segments;
                    routeSegmentAdapter.notifyDataSetChanged();
                    return;
                }
        }
    }
}
