// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.view.MotionEvent;
import android.view.View;

public class x3_2 {
    public static boolean a(x3_2 owner, View view, MotionEvent event) {
        return false;
    }

    public static boolean b(x3_2 owner, View view, MotionEvent event) {
        return false;
    }

    public static boolean c(x3_2 owner, View view, MotionEvent event) {
        return false;
    }

    public static boolean d(x3_2 owner, View view, MotionEvent event) {
        return false;
    }
}
