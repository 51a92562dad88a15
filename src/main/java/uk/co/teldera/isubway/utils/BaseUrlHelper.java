/*
 * Holds only the enum of API servers, staging or production; the private constructor blocks
 * instances.
 */
package uk.co.teldera.isubway.utils;

/**
 * Which API server the app talks to (AppUtils.baseUrlType; the debug menu switches it).
 */
public final class BaseUrlHelper {

    private BaseUrlHelper() {
    }

    public enum BaseUrlType {
        STAGING,
        PRODUCTION
    }
}
