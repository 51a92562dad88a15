// Stand-in for AppLovin (not served): told of rewarded ad events.
package com.applovin.mediation;

/**
 * Adds no onUserRewarded callback, unlike AppLovin's interface.
 */
public interface MaxRewardedAdListener extends MaxAdListener {
}
