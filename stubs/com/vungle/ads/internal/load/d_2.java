// Stand-in for Liftoff Vungle (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.vungle.ads.internal.load;

import com.vungle.ads.internal.downloader.i_2;
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor;
import com.vungle.ads.internal.util.l_2;
import java.io.File;

public class d_2 {
    public static void a(c_2 owner, l_2 value, i_2 request, VungleThreadPoolExecutor executor) {
    }

    public static class a {
        public static void b(File first, File second, File third) {
        }
    }
}
