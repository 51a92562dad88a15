// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

import android.app.Activity;
import com.applovin.impl.adview.a_2;

public class c5 {
    public static void b(c5 owner, a_2 adView, Activity activity, String text) {
    }
}
