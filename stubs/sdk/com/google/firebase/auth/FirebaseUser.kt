// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, not served by Maven Central).
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser(
    val uid: String,
    val displayName: String? = null,
    val email: String? = null,
    val photoUrl: Uri? = null,
    val isEmailVerified: Boolean = false
)
