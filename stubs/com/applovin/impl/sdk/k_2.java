// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.sdk;

public class k_2 {
    public static void b(k_2 owner) {
    }
}
