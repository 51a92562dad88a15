// Stand-in for AppLovin (not served): told when a mediated ad expires.
package com.applovin.mediation;

/**
 * Has no onExpiredAdReloaded callback, unlike AppLovin's interface.
 */
public interface MaxAdExpirationListener {
}
