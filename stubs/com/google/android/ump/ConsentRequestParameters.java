// Stand-in for the User Messaging Platform (not served): the parameters of a consent update.
package com.google.android.ump;

public class ConsentRequestParameters {
    ConsentRequestParameters() {
    }

    /**
     * No setters here; the library's builder also takes an under-age-of-consent tag and debug
     * settings.
     */
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
