// Stand-in for Google Mobile Ads (not served): the state of the SDK after initialisation.
package com.google.android.gms.ads.initialization;

/**
 * No getAdapterStatusMap here, unlike the SDK's, which gives each adapter's status.
 */
public interface InitializationStatus {
}
