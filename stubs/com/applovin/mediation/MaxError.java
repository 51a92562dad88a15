// Stand-in for AppLovin (not served): a mediation error.
package com.applovin.mediation;

/**
 * Has no getCode or getMessage, unlike AppLovin's MaxError.
 */
public interface MaxError {
}
