// Stand-in for AppLovin (not served): told of an ad load.
package com.applovin.sdk;

/**
 * Has no adReceived or failedToReceiveAd callbacks, unlike AppLovin's interface.
 */
public interface AppLovinAdLoadListener {
}
