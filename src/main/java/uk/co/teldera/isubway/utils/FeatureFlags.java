/*
 * Holds one static switch, false by default and not final.
 */
package uk.co.teldera.isubway.utils;

/**
 * Build-time feature switch read by the premium screens; off in this build.
 */
public final class FeatureFlags {
    public static boolean enabled = false;

    private FeatureFlags() {
    }
}
