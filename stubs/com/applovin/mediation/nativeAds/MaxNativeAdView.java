// Stand-in for AppLovin (not served): a native ad view type; its entry points do nothing.
package com.applovin.mediation.nativeAds;

import android.view.View;

/**
 * This is a plain class, whereas AppLovin's MaxNativeAdView is a FrameLayout.
 */
public class MaxNativeAdView {
    public static void c(MaxNativeAdView view) {
    }

    public static void b(MaxNativeAd ad, View view) {
    }
}
