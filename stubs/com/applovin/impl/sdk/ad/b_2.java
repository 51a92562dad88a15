// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.sdk.ad;

import android.view.MotionEvent;
import com.applovin.impl.tl;

public class b_2 {
    public static Object B(tl value) {
        return null;
    }

    public static Object C(tl value) {
        return null;
    }

    public static Object G(tl value) {
        return null;
    }

    public static Object I(tl value) {
        return null;
    }

    public static Object N(tl value) {
        return null;
    }

    public static Object O(tl value) {
        return null;
    }

    public static Object P(tl value) {
        return null;
    }

    public static Object R(tl value) {
        return null;
    }

    public static Object x(tl value) {
        return null;
    }

    public static Object y(tl value) {
        return null;
    }

    public static Object Q(b_2 ad, MotionEvent event, boolean enabled, tl value) {
        return null;
    }

    public static Object V(e_2 ad, tl value) {
        return null;
    }
}
