/*
 * Runs one developer debug action per click, chosen by the action index fixed at construction, so
 * a single class serves every row of the debug menu. Each action reaches static singletons
 * directly: the logger and ad-log flags, SubscriptionManager SKU consumption, Analytics warning
 * events, the health-check path, Firebase In-App Messaging trigger events and the current
 * fragment's host activity. No state is kept between clicks.
 */
package app.ui;

import android.view.View;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import app.analytics.Analytics;
import app.consent.AdLog;
import app.ui.compat.AppContainer;
import health.HealthcheckHandler;
import state.TaskState;
import app.state.StateStore;
import com.melvovio.subscription.library.Logger;
import com.melvovio.subscription.library.SubscriptionManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

// Debug menu actions: consume purchases, ad-log toggle, health-check, Firebase IAM test events and a test crash
public final class DebugMenuClickListener2 implements View.OnClickListener
{
    /**
     * Index 0 to 14 selects a case in onClick; any other value opens the FirstLast upsell.
     */
    public final int action;

    public DebugMenuClickListener2(int a)
    {
        action = a;
    }

    public final void onClick(View view)
    {
        switch (action)
        {
            case 0:
                // getClass() throws NullPointerException if the container is null, so the flag
                // below is only cleared once the container exists.
                AppContainer.container.getClass();
                Logger.releaseMode = false;
                return;
            // Cases 1 to 6 differ only in the SKU name passed to consumeSku.
            case 1: SubscriptionManager.getInstance().consumeSku("remove_ads"); return;
            case 2: SubscriptionManager.getInstance().consumeSku("first_last"); return;
            case 3: SubscriptionManager.getInstance().consumeSku("tube_exits");
                return;
            case 4: SubscriptionManager.getInstance().consumeSku("lifetime_saver");
                return;
            case 5: SubscriptionManager.getInstance().consumeSku("discount_lifetime_saver");
                return;
            case 6: SubscriptionManager.getInstance().consumeSku("lifetime_subscription");
                return;
            case 7: AppUtils.logDebug("DebugMenuFragment", "User clicked to enable logs in ad");
                AdLog.debugEnabled = false;
                return;
            case 8: AppUtils.logDebug("DebugMenuFragment", "User clicked to test warning analytics");
                Analytics.logEvent("WARNING_mopub_banner_id_null");
                Analytics.logEvent("WARNING_mopub_interstitial_id_null");
                return;
            case 9:
                // Lazily creates the shared handler on first use; after this the getClass() call
                // below cannot throw.
                if (HealthcheckHandler.instance == null) {
                    HealthcheckHandler.instance = new HealthcheckHandler(7);
                }
                HealthcheckHandler.instance.getClass();
                AppUtils.logDebug("o0.b", "sendForcedHealthcheckRequest");
                TaskState.getInstance().sendForcedHealthcheck();
                return;
            case 10: AppUtils.logDebug("DebugMenuFragment", "User clicked to Crash App");
                // The exception leaves onClick uncaught, so it reaches the thread's
                // uncaught-exception handler and ends the app.
                throw new RuntimeException("Test Crash");
            case 11: AppUtils.logDebug("DebugMenuFragment", "User clicked to show test FIAM Card");
                // Cases 11 to 14 each fire one Firebase In-App Messaging trigger event by name.
                FirebaseInAppMessaging.getInstance().triggerEvent("test_card");
                return;
            case 12: AppUtils.logDebug("DebugMenuFragment", "User clicked to show test FIAM Modal");
                FirebaseInAppMessaging.getInstance().triggerEvent("test_modal");
                return;
            case 13: AppUtils.logDebug("DebugMenuFragment", "User clicked to show test FIAM Image Only");
                FirebaseInAppMessaging.getInstance().triggerEvent("test_image");
                return;
            case 14: AppUtils.logDebug("DebugMenuFragment", "User clicked to show test FIAM Banner");
                FirebaseInAppMessaging.getInstance().triggerEvent("test_banner");
                return;
            default:
                // open the FirstLast screen
                androidx.fragment.app.Fragment fragment = StateStore.currentFragment;
                // With no current fragment nothing happens; otherwise its activity is cast to
                // HomeActivity, which must be the host.
                if (fragment != null) {
                    ((HomeActivity) fragment.getActivity()).showSubscriptionUpsell("FirstLast");
                    return;
                }
        }
    }
}
