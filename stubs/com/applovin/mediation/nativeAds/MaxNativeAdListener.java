// Stand-in for AppLovin (not served): told of native ad events.
package com.applovin.mediation.nativeAds;

/**
 * Has no onNativeAdLoaded or onNativeAdLoadFailed methods, unlike AppLovin's class.
 */
public abstract class MaxNativeAdListener {
}
