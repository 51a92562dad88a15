/*
 * Receives the outcome of one interstitial load and applies it to the InterstitialManager that
 * started it. Mode 0 comes from requestLoad and mode 1 from show. Both paths log locally and
 * remotely, send an analytics bundle with a daily counter, update the manager's ad and loading
 * fields, and extend or reset the shared AdBackoff. They then tell the manager's policy, and after
 * it the static listener list. The manager fields are written before the policy is called, so the
 * policy sees the finished load state.
 */
package app.consent;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.ads.consent.AdConsentHelper;
import app.analytics.Analytics;
import uk.co.teldera.isubway.utils.AppUtils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

public final class AdLoadCallback extends InterstitialAdLoadCallback {
    /**
     * Set only by which constructor is used: 0 for the getCampaign path, 1 for showCampaign; every
     * branch below reads it.
     */
    public final int mode;
    public final InterstitialManager manager;
    public final FragmentActivity activity;
    public final String adUnitId;

    /**
     * The parameter order (manager, activity, id) selects mode 0; requestLoad builds its callback
     * this way.
     */
    public AdLoadCallback(InterstitialManager manager, FragmentActivity activity, String adUnitId) {
        // getCampaign path
        this.mode = 0;
        this.manager = manager;
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * The parameter order (manager, id, activity) selects mode 1; show builds its callback this
     * way.
     */
    public AdLoadCallback(InterstitialManager manager, String adUnitId, FragmentActivity activity) {
        // showCampaign path
        this.mode = 1;
        this.manager = manager;
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    private void onLoadFailureCore(LoadAdError err) {
        // This backoff is read from the same shared holder that InterstitialManager checks before
        // loading, so a failure recorded here delays later requests.
        AdBackoff backoff = AdBackoff.sharedHolder.getAdBackoff();
        List list = InterstitialManager.listeners;
        AdLog.logInfo("e", "onAdFailedToLoad");
        if (mode == 0) {
            AdLog.logToBuffer("getCampaign onAdFailedToLoad [" + err.getMessage() + "]");
            AdLog.logToRemote("e", "getCampaign onAdFailedToLoad [" + err.getMessage() + "]");
        } else {
            AdLog.logToBuffer("showCampaign onAdFailedToLoad [" + err.getMessage() + "]");
            AdLog.logToRemote("e", "showCampaign onAdFailedToLoad [" + err.getMessage() + "]");
        }

        // create bundle
        Bundle bundle = new Bundle();
        if (mode == 0) {
            bundle.putString("method", "getCampaign");
            bundle.putString("type", "blended");
        } else {
            bundle.putString("method", "showCampaign");
            bundle.putString("type", manager.policy.isBlendedEnabled() ? "blended" : "normal");
        }

        // Mediation is reported only when the manager still holds an ad object; otherwise the key
        // is absent from the bundle.
        if (manager.ad != null) {
            AdLog.logDebug("e", "mediation: [" + manager.ad.getResponseInfo().getMediationAdapterClassName() + "]");
            bundle.putString("mediation", manager.ad.getResponseInfo().getMediationAdapterClassName());
        }

        bundle.putString("error", err.getMessage());
        bundle.putString("admob_id", adUnitId);
        bundle.putInt("value", err.getCode());

        if (mode == 0) {
            bundle.putString("network", AppUtils.isNetworkConnected(activity) ? "connected" : "unavailable");
            bundle.putInt("count", AdConsentHelper.incrementDailyCount(activity, "Ads_Admob_Interstitial_Load_Fail"));
            // Error code 0 sends an extra potential-adblock event, using the same bundle, before
            // the load-fail event.
            if (err.getCode() == 0) {
                Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Potential_Adblock");
            }
            Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Load_Fail");
            // Both modes count the failure, so the backoff window grows from the second
            // consecutive failure on.
            backoff.recordFailure();
        } else {
            bundle.putString("network", AppUtils.isNetworkConnected(activity) ? "connected" : "unavailable");
            bundle.putInt("count", app.ads.consent.AdConsentHelper.incrementDailyCount(activity, "Ads_Admob_Interstitial_Load_Fail"));
            if (err.getCode() == 0) {
                Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Potential_Adblock");
            }
            Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Load_Fail");
            backoff.recordFailure();
        }

        AdLog.logInfo("e", err.getMessage());
        // Clearing ad and loading lets the next requestLoad or show start a fresh load. It also
        // makes any waitAndShow poll stop and report that there is no ad.
        manager.ad = null;
        manager.loading = false;
        manager.policy.onInterstitialFailed();
        List listenersList = InterstitialManager.listeners;
        // Listeners hear of the failure only after the policy has been told.
        for (Object _obj : listenersList) {
            RefreshListener obj = (RefreshListener) _obj;
            obj.onInterstitialFailed();
        }
    }

    private void onLoadSuccessCore(InterstitialAd interstitialAd) {
        AdBackoff backoff = AdBackoff.sharedHolder.getAdBackoff();
        List list = InterstitialManager.listeners;
        AdLog.logInfo("e", "onAdLoaded");

        if (mode == 0) {
            AdLog.logToRemote("e", "getCampaign onAdLoaded");
            AdLog.logToBuffer("getCampaign onAdLoaded");
        } else {
            AdLog.logToBuffer("showCampaign onAdLoaded");
            AdLog.logToRemote("e", "showCampaign onAdLoaded");
        }

        Bundle bundle = new Bundle();
        if (mode == 0) {
            bundle.putString("type", "blended");
            bundle.putString("method", "getCampaign");
            AdConsentHelper requestCounter = manager.requestCounter;
            bundle.putInt("count", AdConsentHelper.incrementDailyCount(activity, "Ads_Admob_Interstitial_Load_Done"));
            AdLog.logDebug("e", "mediation: [" + interstitialAd.getResponseInfo().getMediationAdapterClassName() + "]");
            bundle.putString("mediation", interstitialAd.getResponseInfo().getMediationAdapterClassName());
        } else {
            bundle.putString("type", manager.policy.isBlendedEnabled() ? "blended" : "normal");
            bundle.putString("method", "showCampaign");
            bundle.putString("admob_id", adUnitId);
            bundle.putInt("count", app.ads.consent.AdConsentHelper.incrementDailyCount(activity, "Ads_Admob_Interstitial_Load_Done"));
            AdLog.logDebug("e", "mediation: [" + interstitialAd.getResponseInfo().getMediationAdapterClassName() + "]");
            bundle.putString("mediation", interstitialAd.getResponseInfo().getMediationAdapterClassName());
            AdLog.logDebug("AdFailureBackoff", "onAdSuccess");
            // A showCampaign success resets the backoff here; a getCampaign success does the same
            // further down, after the ad is stored.
            backoff.backoffMillis = 5000L;
            backoff.nextAttemptTime = 0L;
            backoff.failureCount = 0;
        }

        // Stamps the load time, which isCacheExpired later compares with now to flag ads older
        // than an hour.
        manager.lastShownTime = System.currentTimeMillis();
        Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Load_Done");
        // The ad is stored and loading is cleared before onInterstitialReady is called, so the
        // policy finds a ready ad on the manager.
        manager.ad = interstitialAd;
        manager.loading = false;

        if (mode == 0) {
            AdLog.logDebug("AdFailureBackoff", "onAdSuccess");
            backoff.backoffMillis = 5000L;
            backoff.nextAttemptTime = 0L;
            backoff.failureCount = 0;
            AdLog.logInfo("e", "getCampaign - we got the ad, now lets save it for when we want");
            manager.policy.onInterstitialReady(activity, manager, false);
        } else {
            // The final argument is false for getCampaign and true for showCampaign; it is the
            // only difference between the two ready calls.
            manager.policy.onInterstitialReady(activity, manager, true);
        }
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError err) {
        onLoadFailureCore(err);
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        onLoadSuccessCore(interstitialAd);
    }
}
