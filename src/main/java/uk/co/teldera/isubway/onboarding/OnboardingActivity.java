/*
 * Hosts the onboarding flow in one fragment container, opening on the privacy screen and tracking
 * the screen view and back presses in analytics. OnboardingConsent.isDisplaying is set true on
 * every resume and cleared on destroy or on a dialog dismissal. When a dialog it listens to is
 * dismissed, the activity finishes only if the user has any purchase or has skipped the free trial
 * or chosen free with ads. Before finishing it initialises analytics and runs the subscription
 * welcome step. Changes to the StatusViewModel's selectedIndex are observed through a
 * DispatchListener bound to this activity.
 */
package uk.co.teldera.isubway.onboarding;

import app.analytics.Analytics;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelStoreOwner;

import app.activity.BaseActivity;

import app.bridge.TaggedHolder;

import com.melvovio.subscription.library.SubscriptionManager;

import app.config.OnboardingConsent;

import app.listeners.DispatchListener;
import app.listeners.OnboardingInsetsListener;
import app.listeners.PrivacyOnboardingFragment;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;

import app.viewmodel.StatusViewModel;

public class OnboardingActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    public static final int INITIAL_VALUE;
    public int lastRequestCode = 0;
    public int retryCount = 0;
    public StatusViewModel viewModel;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Replaces the default back handling and never calls super, so back never finishes the
     * activity. It only pops one fragment back-stack entry when there is one, which leaves the
     * user in onboarding on the first screen.
     */
    @Override
    public final void onBackPressed() {
        Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS
        window.setFlags(512, 512);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        // Tracked even when there was nothing to pop.
        Analytics.trackAction("Onboarding Back Pressed");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_fragmentcontainerview);
        OnboardingConsent.getInstance();
        getSupportFragmentManager();
        // Obtains the StatusViewModel scoped to this activity; it has to exist before
        // selectedIndex is observed below.
        this.viewModel = (StatusViewModel) new TaggedHolder((ViewModelStoreOwner) this).get(StatusViewModel.class);
        Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS
        window.setFlags(512, 512);
        window = getWindow();
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | 16);
        // Phones are locked to portrait, either way up, while tablets keep the default
        // orientation.
        if (!AppUtils.isTablet(this)) {
            // SCREEN_ORIENTATION_SENSOR_PORTRAIT
            setRequestedOrientation(7);
        }
        this.viewModel.selectedIndex.observe(this, new DispatchListener(this, 0));
        // Window insets reaching the fragment container go to OnboardingInsetsListener, since the
        // no-limits flag lets content extend under the system bars.
        findViewById(R.id.discoverFragmentContainer).setOnApplyWindowInsetsListener(new OnboardingInsetsListener(this, 0));
        // Only on a fresh start: after recreation the fragment manager restores the current
        // fragment, and replacing it again would throw away the restored screen and its state.
        if (savedInstanceState == null) {
            PrivacyOnboardingFragment privacyOnboardingFragment = new PrivacyOnboardingFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
            // The first screen is tagged "k" and not added to the back stack, so onBackPressed has
            // nothing to pop while it shows.
            backStackRecord.replace(R.id.discoverFragmentContainer, privacyOnboardingFragment, "k");
            backStackRecord.commit();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppUtils.logDebug("q", "onboardingDismissed");
        // Cleared here as well as in onDismiss, so the flag is false once the activity is gone
        // even if no dismissal came.
        OnboardingConsent.isDisplaying = false;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AppUtils.logDebug("q", "onboardingDismissed");
        OnboardingConsent.isDisplaying = false;
        AppUtils.logDebug("OnboardingActivity", "onDismiss, check purchase state and close if needed");
        // A purchase wins over the free choices: the welcome step gets true here and false on the
        // skipped-trial path below.
        if (SubscriptionManager.getInstance().hasAnyPurchase()) {
            AppUtils.logDebug("OnboardingActivity", "dismissal, user purchased subscription");
            // On both finishing paths Analytics.init runs before the welcome step and trackEvent.
            Analytics.init(this);
            OnboardingConsent.onSubscriptionWelcome(this, true);
            Analytics.trackEvent("Welcome_Privacy_Accepted");
            finish();
        } else {
            AppUtils.logDebug("OnboardingActivity", "dismissal, but not purchased");
            // Either flag, set outside this class, counts as a choice to go on without
            // subscribing.
            if (OnboardingConsent.skippedFreeTrial || OnboardingConsent.selectedFreeWithAds) {
                AppUtils.logDebug("OnboardingActivity", "dismissal, and user has decided to skip free trial");
                AppUtils.logDebug("OnboardingActivity", "dismissal, xmode permission not required");
                Analytics.init(this);
                OnboardingConsent.onSubscriptionWelcome(this, false);
                Analytics.trackEvent("Welcome_Privacy_Accepted");
                finish();
            } else {
                // Neither purchased nor opted out, so the activity stays open and onboarding goes
                // on.
                AppUtils.logDebug("OnboardingActivity", "dismissal, but not purchased and not selected free with ads");
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppUtils.logDebug("q", "activityResumed");
        // Set on every resume, so it turns true again after returning from another screen.
        OnboardingConsent.isDisplaying = true;
        Analytics.trackScreen("Onboarding");
    }
}
