/*
 * Holds one static debug flag, false here and not final.
 */
package uk.co.teldera.isubway.utils;

/**
 * Build type flags; this is a release build.
 */
public final class BuildFlags {
    public static boolean debug = false;

    private BuildFlags() {
    }
}
