// Stand-in for AppLovin (not served): an internal type that the app's merged callbacks name.
package com.applovin.impl;

public class q1_2 {
    public static class a_2 {
        public static void e(a_2 owner, boolean flag) {
        }
    }
}
