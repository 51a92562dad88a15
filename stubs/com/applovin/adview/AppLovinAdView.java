// Stand-in for AppLovin (not served): a banner view type (never shown here).
package com.applovin.adview;

public class AppLovinAdView {
}
