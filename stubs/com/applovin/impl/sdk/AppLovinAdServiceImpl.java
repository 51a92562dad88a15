// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.sdk;

import com.applovin.impl.h0_2;
import com.applovin.sdk.AppLovinAdLoadListener;
import org.json.JSONObject;

public class AppLovinAdServiceImpl {
    public static void d(AppLovinAdServiceImpl owner, AppLovinAdLoadListener listener, JSONObject json, h0_2 callback, com.applovin.impl.sdk.ad.b_2 ad) {
    }
}
