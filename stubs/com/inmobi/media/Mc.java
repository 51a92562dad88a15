// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import com.inmobi.commons.core.configs.AdConfig;

public class Mc {
    public static void b(h_2 owner, AdConfig config, Nc next, N4 listener) {
    }
}
