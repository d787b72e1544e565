// Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Authentication, not served by Maven Central).
package com.google.firebase.auth

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = AuthCredential("facebook.com", accessToken)
}
