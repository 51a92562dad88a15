// Stand-in for Firebase Installations' component registrar (not served): its factory gives the
// local installations.
package com.google.firebase.installations;

import com.google.firebase.components.ComponentContainer;

public class FirebaseInstallationsRegistrar {
    public static FirebaseInstallations a(ComponentContainer container) {
        return FirebaseInstallations.getInstance();
    }
}
