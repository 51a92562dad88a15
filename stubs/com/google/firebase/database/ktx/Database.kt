// Stand-in for Firebase Realtime Database's Kotlin properties (not served): the local store of
// FirebaseDatabase, the default one or the one named by a database URL.
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase.getInstance()

fun Firebase.database(url: String): FirebaseDatabase = FirebaseDatabase.getInstance(url)
