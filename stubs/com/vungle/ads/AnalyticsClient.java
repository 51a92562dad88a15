// Stand-in for Liftoff Vungle (not served): the SDK's analytics; its entry point does nothing.
package com.vungle.ads;

import com.vungle.ads.internal.protos.Sdk$SDKError;

public class AnalyticsClient {
    public static void a(Sdk$SDKError.Reason reason, String first, String second, String third, String fourth) {
    }
}
