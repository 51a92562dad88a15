// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.sdk.nativeAd;

import com.applovin.impl.tl;

public class AppLovinNativeAdImpl {
    public static Object x(tl value) {
        return null;
    }
}
