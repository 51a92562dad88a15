// Stand-in for the Google Mobile Ads InMobi adapter (not served): takes the GDPR consent; no ad is served, so it is not kept.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    /**
     * Ignores the object, unlike the adapter, which keeps it for InMobi.
     */
    public static void updateGDPRConsent(JSONObject consent) {
    }
}
