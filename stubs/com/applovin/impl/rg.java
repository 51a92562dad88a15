// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

public class rg {
    public static void k(rg owner, boolean flag) {
    }
}
