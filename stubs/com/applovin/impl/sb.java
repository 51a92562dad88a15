// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

import android.content.Context;
import android.view.ViewGroup;
import com.applovin.adview.AppLovinFullscreenAdViewObserver;

public class sb {
    public static void a(sb owner, Context context, AppLovinFullscreenAdViewObserver observer, ViewGroup container) {
    }
}
