// Stand-in for AppLovin (not served): told of a postback.
package com.applovin.sdk;

/**
 * Has no onPostbackSuccess or onPostbackFailure callbacks, unlike AppLovin's interface.
 */
public interface AppLovinPostbackListener {
}
