// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

public class v_2 {
    public static void a(v_2 owner, v_2.b_2 listener, String first, String second) {
    }

    public interface b_2 {
    }
}
