// Stand-in for AppLovin (not served): takes the user's consent; no ad is served, so it is not kept.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    /**
     * Ignores both arguments, unlike AppLovin, which records the consent flag.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
