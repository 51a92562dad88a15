// Stand-in for AppLovin (not served): told of mediated ad events.
package com.applovin.mediation;

/**
 * Declares no callbacks, unlike AppLovin's MaxAdListener, which has onAdLoaded, onAdDisplayed,
 * onAdHidden and onAdClicked.
 */
public interface MaxAdListener {
}
