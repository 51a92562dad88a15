// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

import com.applovin.impl.adview.b_2;

public class tr {
    public static void d(b_2 view) {
    }
}
