// Stand-in for Firebase Remote Config's state info (not served): the last fetch's status
// (FirebaseRemoteConfig.LAST_FETCH_STATUS_*) and time.
package com.google.firebase.remoteconfig;

/**
 * Lacks getConfigSettings, which the library's info type offers.
 */
public final class FirebaseRemoteConfigInfo {
    private final int lastFetchStatus;
    private final long fetchTimeMillis;

    FirebaseRemoteConfigInfo(int lastFetchStatus, long fetchTimeMillis) {
        this.lastFetchStatus = lastFetchStatus;
        this.fetchTimeMillis = fetchTimeMillis;
    }

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }

    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }
}
