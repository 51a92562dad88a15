// Stand-in for AppLovin (not served): why an ad view could not show.
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
}
