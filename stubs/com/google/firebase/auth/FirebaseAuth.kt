// Stand-in for Firebase Authentication (a sign-in service that can't be had here): signed out
// until a test or a run sets currentUser.
package com.google.firebase.auth

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String, val isAnonymous: Boolean)
