// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Authentication, not served by Maven Central).
package com.google.firebase.auth

object GoogleAuthProvider {
    /**
     * Both null is accepted here, unlike Firebase, which throws.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential("google.com", idToken ?: accessToken)
}
