// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.sdk;

import com.applovin.impl.h0_2;

public class d_2 {
    public static void b(d_2 owner, d_2.a_2 listener, c_2.a_2 event, h0_2 callback, com.applovin.impl.sdk.ad.b_2 ad, String error) {
    }

    public static void d(d_2 owner, c_2.a_2 event) {
    }

    public interface a_2 {
        void a(com.applovin.impl.sdk.ad.b_2 ad);
        void a(com.applovin.impl.sdk.ad.b_2 ad, String error);
    }
}
