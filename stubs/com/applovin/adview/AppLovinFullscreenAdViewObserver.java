// Stand-in for AppLovin (not served): watches a full-screen ad view.
package com.applovin.adview;

public class AppLovinFullscreenAdViewObserver {
}
