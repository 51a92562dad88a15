// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class x4 {
    public static void i(x4 owner, View view, FrameLayout frame, ViewTreeObserver observer, B3_2 extra) {
    }
}
