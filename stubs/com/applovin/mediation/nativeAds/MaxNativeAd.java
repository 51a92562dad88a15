// Stand-in for AppLovin (not served): a native ad (none is ever loaded here).
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
}
