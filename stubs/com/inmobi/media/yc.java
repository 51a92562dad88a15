// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;

public class yc {
    public static void b(Context context) {
    }

    public static void d(Context context) {
    }
}
