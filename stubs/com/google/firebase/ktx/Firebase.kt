// Stand-in for Firebase's Kotlin entry object (not served): the receiver of the ktx properties
// (Firebase.auth, Firebase.database) of the stand-ins in stubs/.
package com.google.firebase.ktx

object Firebase
