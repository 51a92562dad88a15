// Stand-in for Firebase Realtime Database's component registrar (not served): its factory gives
// the default local database.
package com.google.firebase.database;

import com.google.firebase.components.ComponentContainer;

public class DatabaseRegistrar {
    public static FirebaseDatabase a(ComponentContainer container) {
        return FirebaseDatabase.getInstance();
    }
}
