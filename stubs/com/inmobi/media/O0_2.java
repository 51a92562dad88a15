// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.app.ApplicationExitInfo;

public class O0_2 {
    public static void a(O0_2 owner) {
    }

    public static void a(O0_2 owner, ApplicationExitInfo info) {
    }
}
