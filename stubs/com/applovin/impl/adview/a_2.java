// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.adview;

import android.view.MotionEvent;
import android.webkit.WebView;
import com.applovin.sdk.AppLovinAd;

public class a_2 {
    public static void n(a_2 owner, String message, String category) {
    }

    public static void o(a_2 owner, AppLovinAd ad) {
    }

    public static void a(a_2 owner, MotionEvent event) {
    }

    public static void t(a_2 owner, WebView webView) {
    }
}
