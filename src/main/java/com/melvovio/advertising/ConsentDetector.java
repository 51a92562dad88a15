/*
 * Only scopes the AdConfiguration enum; the private constructor blocks instances. The constants
 * carry no data, and their ordinals follow declaration order, so moving one changes any
 * ordinal-based use.
 */
package com.melvovio.advertising;

/**
 * The ad configurations that the stored consent allows (app.ads.consent.AdConsentHelper
 * .readAdConfiguration derives one from the IAB TCF strings).
 */
public final class ConsentDetector {

    private ConsentDetector() {
    }

    // ALL - personalized ads
    // NONPERSONALIZED - non-personalized ads
    // LIMITED - no measurement, but show ads
    // UNCLEAR - we do not know
    // NONE - do not show ads
    // NOT_REQUIRED - ads are not required
    public enum AdConfiguration {ALL, NONPERSONALIZED, LIMITED, UNCLEAR, NONE, NOT_REQUIRED}
}
