// Stand-in for Firebase Remote Config's component registrar (not served): its factory gives the
// local Remote Config.
package com.google.firebase.remoteconfig;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;

public class RemoteConfigRegistrar {
    public static FirebaseRemoteConfig a(Qualified executor, ComponentContainer container) {
        return FirebaseRemoteConfig.getInstance();
    }
}
