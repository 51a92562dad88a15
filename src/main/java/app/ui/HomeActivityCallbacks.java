/*
 * Handles three callbacks for the home activity: window insets are stored in the activity's
 * insetsState holders and usually applied as padding to the main root view, an activity result
 * triggers a blended interstitial, and canShowInterstitial decides whether interstitials may show.
 * Inset handling does nothing until insetsState has been set.
 */
package app.ui;

import permissions.AdPermissionListener;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import app.adapter.TaggedAdapter;
import app.config.OnboardingConsent;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvovio.advertising.BlendedInterstitialManager;

import androidx.activity.result.ActivityResultCallback;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class HomeActivityCallbacks implements OnApplyWindowInsetsListener, ActivityResultCallback<ActivityResult>, AdPermissionListener {
    public final int mode;
    public final HomeActivity activity;

    public HomeActivityCallbacks(HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Every path returns the insets it was given, including the failure path, so they are never
     * consumed here.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        HomeActivity activity = this.activity;

        try {

            // With no insetsState there is nowhere to store values, so the insets pass through
            // unchanged.
            if (activity.insetsState == null) {
                return insets;
            }

            WindowInsetsCompat windowInsets = insets;

            // If both top and bottom of mask 7 are zero, the stored values and the padding keep
            // their previous values. With top 63 and bottom 0, both holders are still updated.
            if (windowInsets.getInsets(7).top != 0 || windowInsets.getInsets(7).bottom != 0) {
                // Handle padding based on insets
                activity.insetsState.topInset.setValue(windowInsets.getInsets(7).top);  // top
                activity.insetsState.bottomInset.setValue(windowInsets.getInsets(7).bottom);  // bottom
                AppUtils.logDebug("HomeActivity", "getWindowInsetValues [" + windowInsets.getInsets(7).top + "][" + windowInsets.getInsets(7).bottom + "]");

                // Padding is skipped on API 30 unless the device is a Samsung
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R || "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                    // Apply padding to main view
                    View mainView = activity.findViewById(R.id.mainRoot);

                    // The padding is read back from the holders that were just written, and the
                    // casts expect them to hold Integer values.
                    int topPadding = (Integer) activity.insetsState.topInset.getValue();
                    int bottomPadding = (Integer) activity.insetsState.bottomInset.getValue();

                    mainView.setPadding(0, topPadding, 0, bottomPadding);
                }
            }

            // Handle keyboard insets
            boolean imeVisible = windowInsets.isVisible(8); // keyboard
            // Keyboard state is refreshed on every call, even when the bar insets above were
            // skipped.
            activity.insetsState.imeVisible.setValue(imeVisible);
            int imeHeight = windowInsets.getInsets(8).bottom;
            activity.insetsState.imeHeight.setValue(imeHeight);

            AppUtils.logDebug("HomeActivity",
                    "getWindowInsetValues imeVisible[" + imeVisible + "] height[" + imeHeight + "]");

        } catch (Exception e) {
            // Exceptions are printed and recorded in Crashlytics instead of propagating, and the
            // insets are still returned.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return insets;
    }

    /**
     * The result is ignored, so any return from the launched activity counts as a major
     * interaction.
     */
    @Override
    public void onActivityResult(ActivityResult result) {

        TaggedAdapter.triggerBlendedInterstitial(activity, BlendedInterstitialManager.InteractionType.MAJOR_INTERACTION, activity);
    }

    /**
     * Returns true only when the onboarding consent UI is not showing, interstitials are not
     * suppressed, the consent status is not REQUIRED, and the user has neither premium access nor
     * an active subscription.
     */
    public boolean canShowInterstitial() {
        HomeActivity activity = this.activity;

        boolean value = false;

        if (!OnboardingConsent.isCurrentlyDisplaying() && !activity.interstitialSuppressed) {
            ConsentInformation consentInformation = activity.consentManager.consentInformation;

            // A null consentInformation is handled like consent that is not required, so the
            // paid-status check still runs.
            if (consentInformation != null
                    && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                AppUtils.logDebug("HomeActivity", "consent denied for interstitial");
            } else {
                AppUtils.logDebug("HomeActivity", "consent allowed interstitial");
                value = !AppUtils.hasPremiumAccess() &&
                        !AppUtils.hasActiveSubscription();
            }
        }

        return value;
    }
}
