// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;

public class V0_2 {
    public static void a(Context context, V0_2 owner) {
    }
}
