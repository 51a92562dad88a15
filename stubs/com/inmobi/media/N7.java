// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.view.View;
import android.view.ViewGroup;

public class N7 {
    public static void a(N7 owner, T7 detail, ViewGroup group) {
    }

    public static void a(N7 owner, m7 value, View view) {
    }
}
