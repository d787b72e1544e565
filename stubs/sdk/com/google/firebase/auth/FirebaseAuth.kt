// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, not served by Maven Central).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Signs in with a provider credential. Without a user handed over by a test ([nextUser]) every sign-in fails
 * as cancelled.
 */
class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    /**
     * The credential is ignored here, unlike Firebase, which verifies it.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = nextUser ?: return Tasks.forException(Exception("The sign-in was cancelled."))
        nextUser = null
        currentUser = user
        return Tasks.forResult(object : AuthResult {
            override val user: FirebaseUser = user
        })
    }

    companion object {
        private val instance = FirebaseAuth()

        /** Only tests set this: the user the next sign-in returns. */
        @JvmStatic
        var nextUser: FirebaseUser? = null

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
