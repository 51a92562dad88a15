/*
 * Turns consent SDK callbacks into ad start-up steps for HomeActivity. A finished update and an
 * error take the same path. If the activity is still alive, consentFlowStarted is cleared. Then
 * either advertising is set up along with a remote config listener that reapplies the AdMob keys,
 * or, once AdFlags.initialised is set, onPostConsent is called. A loaded form is shown to users
 * who are neither premium nor ad free, when one was waiting or consent is still required. State is
 * shared through the activity's consentFlowStarted and waitingForConsentForm fields and the global
 * AdFlags.initialised.
 */
package app.ui;

import com.google.android.ump.ConsentInformation;

import app.adapter.TaggedAdapter;
import app.config.OnboardingConsent;
import app.config.ConfigListener;
import app.consent.AdFlags;
import app.consent.ConsentCallback;
import app.remoteconfig.RemoteConfig;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppConfig;
import uk.co.teldera.isubway.utils.AppUtils;

public final class HomeConsentListener implements ConsentCallback {
    public final HomeActivity activity;

    public HomeConsentListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdated(ConsentInformation consentInformation) {
        AppUtils.logDebug("HomeActivity", "onConsentHandled");
        // The consent information may be null; it is used only for logging here, so the rest runs
        // either way.
        if (consentInformation != null) {
            AppUtils.logDebug("HomeActivity", "onConsentHandled [" + consentInformation.isConsentFormAvailable() + "][" + consentInformation.getConsentStatus() + "]");
        }
        HomeActivity homeActivity = this.activity;
        // Callbacks that arrive after the activity is destroyed change nothing.
        if (!homeActivity.isDestroyed()) {
            homeActivity.consentFlowStarted = false;
            // Repeated callbacks do not restart ads. Once the ads are initialised, later calls only
            // signal readiness.
            if (!AdFlags.initialised.get()) {
                AppUtils.logDebug("HomeActivity", "onConsentHandled startAds");
                homeActivity.setupAdvertising();
                // The remote config listener, which reads the ad unit ids again after each fetch,
                // is added only with the first ad start, not on later callbacks.
                RemoteConfig.getInstance().listeners.add(new ConfigListener(homeActivity, TaggedAdapter::setAdmobKeys));
            } else {
                AppUtils.logDebug("HomeActivity", "onConsentHandled ready for ads");
                homeActivity.onPostConsent();
            }
        }
    }

    @Override
    public final void onConsentFormLoaded(ConsentInformation consentInformation) {
        if (consentInformation != null) {
            AppUtils.logDebug("HomeActivity", "onConsentFormReady [" + consentInformation.isConsentFormAvailable() + "][" + consentInformation.getConsentStatus() + "]");
            boolean enabled = AppConfig.enabled;
            if (!AppUtils.isPremium() && !AppUtils.isAdFree()) {
                HomeActivity homeActivity = this.activity;
                // A form the activity is waiting for is shown even while the onboarding consent
                // screen is displaying, and the required-status case below is then skipped.
                if (homeActivity.waitingForConsentForm && !homeActivity.isDestroyed()) {
                    AppUtils.logDebug("HomeActivity", "onConsentFormReady showing waiting consent form");
                    // When showConsentForm returns false, waitingForConsentForm stays true, so the
                    // next form-loaded callback tries again.
                    homeActivity.waitingForConsentForm = !homeActivity.consentManager.showConsentForm(homeActivity, homeActivity.interstitialCallback);
                } else if (!OnboardingConsent.isCurrentlyDisplaying() && consentInformation.isConsentFormAvailable() && consentInformation.getConsentStatus() == 2) {
                    // 2 is ConsentStatus.REQUIRED
                    AppUtils.logDebug("HomeActivity", "onConsentFormReady showing because we still require consent");
                    homeActivity.waitingForConsentForm = !homeActivity.consentManager.showConsentForm(homeActivity, homeActivity.interstitialCallback);
                }
            }
        }
    }

    @Override
    public final void onConsentError(Exception e) {
        AppUtils.logDebug("HomeActivity", "onConsentError");
        AppUtils.logDebug("HomeActivity", "onConsentError [" + e.getMessage() + "]");
        HomeActivity homeActivity = this.activity;
        if (!homeActivity.isDestroyed()) {
            homeActivity.consentFlowStarted = false;
            // A consent error takes the same branch as a successful update, so a failed consent
            // request does not keep ads from starting.
            if (!AdFlags.initialised.get()) {
                AppUtils.logDebug("HomeActivity", "onConsentError startAds");
                homeActivity.setupAdvertising();
                RemoteConfig.getInstance().listeners.add(new ConfigListener(homeActivity, TaggedAdapter::setAdmobKeys));
            } else {
                AppUtils.logDebug("HomeActivity", "onConsentError ready for ads");
                homeActivity.onPostConsent();
            }
        }
    }
}
