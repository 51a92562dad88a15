// Stand-in for Firebase Remote Config's value type (not served): one value, read as the type asked
// for, and where it came from (FirebaseRemoteConfig.VALUE_SOURCE_*).
package com.google.firebase.remoteconfig;

/**
 * Lacks asByteArray, which the library's value interface has.
 */
public interface FirebaseRemoteConfigValue {
    String asString();

    boolean asBoolean();

    long asLong();

    double asDouble();

    int getSource();
}
