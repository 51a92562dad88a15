// Stand-in for AppLovin (not served): an internal type that the app's merged callbacks name.
package com.applovin.impl;

public class r_2 {
    public interface b_2 {
        void a(kb adWebView, cc imageStream);
    }
}
