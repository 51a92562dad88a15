// Stand-in for AppLovin (not served): a reward.
package com.applovin.mediation;

/**
 * Has no getLabel or getAmount, unlike AppLovin's MaxReward.
 */
public interface MaxReward {
}
