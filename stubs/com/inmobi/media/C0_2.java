// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import java.lang.ref.WeakReference;

public class C0_2 {
    public static void a(E0_2 owner, WeakReference<?> reference) {
    }

    public static void b(E0_2 owner, WeakReference<?> reference) {
    }
}
