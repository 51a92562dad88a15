// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.view.View;
import android.view.ViewGroup;

public class k2_2 {
    public static void a(k2_2 owner, ViewGroup group) {
    }

    public static void a(k2_2 owner, View view) {
    }
}
