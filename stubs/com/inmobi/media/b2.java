// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.os.Handler;

public class b2 {
    public static void a(V1_2 loop, b2 next, Handler handler) {
    }
}
