// Stand-in for AppLovin (not served): told when a mediated ad is requested.
package com.applovin.mediation;

/**
 * Has no onAdRequestStarted callback, unlike AppLovin's interface.
 */
public interface MaxAdRequestListener {
}
