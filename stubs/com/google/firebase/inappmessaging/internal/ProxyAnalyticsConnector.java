// Stand-in for Firebase In-App Messaging's link to Analytics (not served): Analytics sends nothing,
// so there is nothing to connect to.
package com.google.firebase.inappmessaging.internal;

import com.google.firebase.inject.Provider;

public class ProxyAnalyticsConnector {
    public static void a(ProxyAnalyticsConnector connector, Provider provider) {
    }
}
