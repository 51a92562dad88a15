// Stand-in for Firebase Auth's user (not served): the local anonymous user and its id.
package com.google.firebase.auth;

/**
 * Only the uid here; the library's user also has isAnonymous, getIdToken and more.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
