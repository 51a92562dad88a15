// Stand-in for InMobi (not served): the ad configuration.
package com.inmobi.commons.core.configs;

public class AdConfig {
    public static class WebAssetCacheConfig {
    }
}
