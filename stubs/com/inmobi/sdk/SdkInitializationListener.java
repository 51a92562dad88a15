// Stand-in for InMobi (not served): told when the SDK has initialised.
package com.inmobi.sdk;

public interface SdkInitializationListener {
}
