// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

public class x1_2 {
    public static void a(x1_2 owner, boolean flag, Runnable runnable) {
    }
}
