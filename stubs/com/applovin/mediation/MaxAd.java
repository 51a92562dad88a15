// Stand-in for AppLovin (not served): a mediated ad (none is ever loaded here).
package com.applovin.mediation;

/**
 * Has no getters such as getAdUnitId or getRevenue, unlike AppLovin's MaxAd.
 */
public interface MaxAd {
}
