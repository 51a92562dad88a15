// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;
import com.inmobi.commons.core.configs.AdConfig;

public class hd {
    public static void a(AdConfig.WebAssetCacheConfig config, hd owner, Context context) {
    }
}
