// Stand-in for AppLovin (not served): told of ad revenue.
package com.applovin.mediation;

/**
 * Has no onAdRevenuePaid callback, unlike AppLovin's interface.
 */
public interface MaxAdRevenueListener {
}
