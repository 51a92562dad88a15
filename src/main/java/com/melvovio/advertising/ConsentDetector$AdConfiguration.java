package com.melvovio.advertising;

// ALL - personalized ads
// NONPERSONALIZED - non-personalized ads
// LIMITED - no measurement, but show ads
// UNCLEAR - we do not know
// NONE - do not show ads
// NOT_REQUIRED - ads are not required
public enum ConsentDetector$AdConfiguration {ALL, NONPERSONALIZED, LIMITED, UNCLEAR, NONE, NOT_REQUIRED}
