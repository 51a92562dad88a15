// Stand-in for Firebase Auth's sign-in result (not served): the user signed in.
package com.google.firebase.auth;

/**
 * Only getUser here; the library's result also gives the credential and additional user info.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
