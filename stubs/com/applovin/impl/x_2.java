// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

import com.applovin.impl.sdk.j;
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity;

public class x_2 {
    public static void b(x_2 owner, j sdk, z_2 listener, a0_2 extra, kb adWebView, cc imageStream) {
    }

    public static void c(cc manager, z_2 listener, a0_2 extra, j sdk, MaxDebuggerAdUnitDetailActivity activity) {
    }
}
