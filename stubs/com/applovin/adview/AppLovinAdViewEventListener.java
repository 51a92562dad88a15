// Stand-in for AppLovin (not served): told of ad view events.
package com.applovin.adview;

/**
 * Has no adOpenedFullscreen or adClosedFullscreen callbacks, unlike AppLovin's interface.
 */
public interface AppLovinAdViewEventListener {
}
