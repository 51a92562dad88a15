// Stand-in for AppLovin (not served): an ad (none is ever loaded here).
package com.applovin.sdk;

public interface AppLovinAd {
}
