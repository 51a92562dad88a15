// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.net.Network;

public class S2_2 {
    public static void b(Network network) {
    }
}
