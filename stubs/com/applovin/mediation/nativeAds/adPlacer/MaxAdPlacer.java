// Stand-in for AppLovin (not served): places native ads in a list; its entry points do nothing.
package com.applovin.mediation.nativeAds.adPlacer;

import java.util.Collection;

public class MaxAdPlacer {
    public static void c(MaxAdPlacer placer) {
    }

    public static void b(MaxAdPlacer placer, int position, Collection<?> items) {
    }
}
