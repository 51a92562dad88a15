/*
 * Results reported back to a caller that requested an interstitial show.
 */
package app.consent;

public interface RefreshListener
{
    void onInterstitialFailed();

    void onInterstitialShown();

    void onInterstitialDismissed();
}
