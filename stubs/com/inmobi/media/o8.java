// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.view.View;

public class o8 {
    public static void a(o8 owner, View view) {
    }
}
