// Stand-in for Google Mobile Ads (not served): the events of a shown full-screen ad.
package com.google.android.gms.ads;

/**
 * Lacks onAdClicked and onAdImpression, which the SDK's callback also has.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
