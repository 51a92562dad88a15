/*
 * Reacts to the full-screen lifecycle of one interstitial that showLoadedAd is about to display.
 * Each event logs locally and remotely. The show and show-fail events also send an analytics
 * bundle with a daily counter, while dismiss sends a plain event. Every handler informs the
 * manager's policy first and then each static listener. None of them touches manager.ad, because
 * showLoadedAd has already cleared it before calling show.
 */
package app.consent;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.ads.consent.AdConsentHelper;
import app.analytics.Analytics;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Iterator;
import java.util.List;

public final class AdShowCallback extends FullScreenContentCallback {

    /**
     * Gives access to the policy; the listener list is static on InterstitialManager.
     */
    public final InterstitialManager manager;

    /**
     * The activity may already be destroyed when a callback fires, so the dismiss handler checks
     * it before saving state.
     */
    public final FragmentActivity activity;

    /**
     * Used only for the mediation adapter name; a null ad just leaves that key out of the bundles.
     */
    public final InterstitialAd ad;

    public AdShowCallback(InterstitialManager interstitialManager, FragmentActivity activity, InterstitialAd interstitialAd) {
        this.manager = interstitialManager;
        this.activity = activity;
        this.ad = interstitialAd;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdDismissedFullScreenContent() {
        List list = InterstitialManager.listeners;
        AdLog.logInfo("e", "onAdDismissedFullScreenContent");
        Analytics.logSimpleEvent("Ads_Admob_Interstitial_Dismiss");
        AdLog.logToBuffer("onAdDismissed");
        AdLog.logToRemote("e", "showCampaign onAdDismissed");
        FragmentActivity activity = this.activity;
        // The last-interstitial time is saved only for a live activity, but the policy is told of
        // the dismissal whatever the activity state.
        if (activity != null && !activity.isDestroyed()) {
            InterstitialManager2.saveLastInterstitialTime(activity);
        }
        this.manager.policy.onInterstitialDismissed(activity);
        List list2 = InterstitialManager.listeners;
        Iterator it = list2.iterator();
        // Iterates the shared synchronized list; each registered listener is told once, since
        // addListener skips duplicates.
        while (it.hasNext()) {
            ((RefreshListener) it.next()).onInterstitialDismissed();
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        List list = InterstitialManager.listeners;
        AdLog.logInfo("e", "onAdFailedToShowFullScreenContent");
        AdLog.logInfo("e", "ad error [" + adError.getMessage() + "]");
        AdLog.logToBuffer("onAdFailedToShowFullScreenContent [" + adError.getMessage() + "]");
        AdLog.logToRemote("e", "onAdFailedToShowFullScreenContent [" + adError.getMessage() + "]");
        Bundle bundle = new Bundle();
        // The method is reported as showLoadedAd, the call that started this show.
        bundle.putString("method", "showLoadedAd");
        InterstitialManager interstitialManager = this.manager;
        bundle.putString("type", interstitialManager.policy.isBlendedEnabled() ? "blended" : "normal");
        InterstitialAd interstitialAd = this.ad;
        if (interstitialAd != null) {
            AdLog.logDebug("e", "mediation: [" + interstitialAd.getResponseInfo().getMediationAdapterClassName() + "]");
            bundle.putString("mediation", interstitialAd.getResponseInfo().getMediationAdapterClassName());
        }
        bundle.putString("error", adError.getMessage());
        // The counter value under the show-fail key is attached to the event.
        bundle.putInt("count", AdConsentHelper.incrementDailyCount(this.activity, "Ads_Admob_Interstitial_Show_Fail"));
        Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Show_Fail");
        // Policy and listeners receive onInterstitialFailed, the same signal that a load failure
        // produces.
        interstitialManager.policy.onInterstitialFailed();
        List list2 = InterstitialManager.listeners;
        Iterator it = list2.iterator();
        while (it.hasNext()) {
            ((RefreshListener) it.next()).onInterstitialFailed();
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdShowedFullScreenContent() {
        List list = InterstitialManager.listeners;
        AdLog.logInfo("e", "onAdShowedFullScreenContent");
        AdLog.logToBuffer("onAdShowedFullScreenContent");
        AdLog.logToRemote("e", "onAdShowedFullScreenContent");
        Bundle bundle = new Bundle();
        InterstitialManager interstitialManager = this.manager;
        // Blended or normal is read from the policy when the event fires, not stored when the ad
        // loaded.
        bundle.putString("type", interstitialManager.policy.isBlendedEnabled() ? "blended" : "normal");
        FragmentActivity activity = this.activity;
        bundle.putInt("count", AdConsentHelper.incrementDailyCount(activity, "Ads_Admob_Interstitial_Show_Done"));
        InterstitialAd interstitialAd = this.ad;
        if (interstitialAd != null) {
            AdLog.logDebug("e", "mediation: [" + interstitialAd.getResponseInfo().getMediationAdapterClassName() + "]");
            bundle.putString("mediation", interstitialAd.getResponseInfo().getMediationAdapterClassName());
        }
        Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Show_Done");
        BlendedInterstitialListener blendedInterstitialListener = interstitialManager.policy;
        // The policy is told first and the listeners after, the same order the other handlers use.
        blendedInterstitialListener.onInterstitialShown(activity);
        List list2 = InterstitialManager.listeners;
        Iterator it = list2.iterator();
        while (it.hasNext()) {
            ((RefreshListener) it.next()).onInterstitialShown();
        }
    }
}
