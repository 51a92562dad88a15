// Stand-in for Firebase's platform info publisher (not served): it goes with requests to
// Firebase's servers, which the stand-ins do not make, so its factory gives a publisher that
// publishes nothing.
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;

public class DefaultUserAgentPublisher {
    public static DefaultUserAgentPublisher a(ComponentContainer container) {
        return new DefaultUserAgentPublisher();
    }
}
