// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.sdk;

import java.io.File;

public class c_2 {
    public static void b(c_2 owner, File file, c_2.c_3 listener, c_2.a_2 event) {
    }

    public static class a_2 {
    }

    public interface b_2 {
        void a(a_2 event);
    }

    public interface c_3 {
    }
}
