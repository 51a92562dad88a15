// Stand-in for Liftoff Vungle (not served): the privacy settings; no ad is served, so the GDPR status is not kept.
package com.vungle.ads;

public class F_2 {
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
    }
}
