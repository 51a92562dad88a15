// Stand-in for Liftoff Vungle (not served): an internal type that the app's merged callbacks name.
package com.vungle.ads.internal.load;

public class b_2 {
    public static class a {
        public static void a(b_2 listener, Throwable error, Object call) {
        }
        public static void b(b_2 listener, Object call, com.vungle.ads.internal.network.d_2 extra) {
        }
    }
}
