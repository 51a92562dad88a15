// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinAd;

public class fc {
    public static void H(AppLovinAdViewEventListener listener, AppLovinAd ad, AppLovinAdView view, AppLovinAdViewDisplayErrorCode code) {
    }

    public static void B(boolean flag, MaxRewardedAdListener listener, MaxAd ad, MaxReward reward) {
    }

    public static void y(boolean flag, MaxNativeAdListener listener, MaxNativeAdView view, MaxAd ad) {
    }

    public static void s(boolean flag, MaxNativeAdListener listener, String adUnitId, MaxError error) {
    }

    public static void w(boolean flag, MaxAdListener listener, MaxAd ad, MaxError error) {
    }

    public static void b(boolean flag, MaxAdExpirationListener listener, MaxAd expired, MaxAd replacement) {
    }

    public static void o(boolean flag, MaxAdListener listener, String adUnitId, MaxError error) {
    }

    public static void z(boolean flag, MaxAdRevenueListener listener, MaxAd ad) {
    }

    public static void k(boolean flag, MaxAdRequestListener listener, String adUnitId) {
    }
}
