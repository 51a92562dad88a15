// Stand-in for Firebase In-App Messaging's metrics logger (not served): the type of its engagement
// event sink.
package com.google.firebase.inappmessaging.internal;

public class MetricsLoggerClient {
    public interface EngagementMetricsLoggerInterface {
        void logEvent(byte[] event);
    }
}
