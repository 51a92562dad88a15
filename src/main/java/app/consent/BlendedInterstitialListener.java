/*
 * Callbacks that report an interstitial's readiness, display, dismissal and failure, plus queries
 * on whether blended mode is enabled and whether a show is allowed now.
 */
package app.consent;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public interface BlendedInterstitialListener
{
    void onInterstitialFailed();

    void onInterstitialShown(Context context);

    void onInterstitialReady(FragmentActivity activity, InterstitialManager ad, boolean show);

    boolean isBlendedEnabled();

    void onInterstitialDismissed(Context context);

    boolean canShowInterstitial();

}
