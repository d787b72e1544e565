// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth, not in the build).
package com.google.android.gms.auth.api.signin

import android.net.Uri

class GoogleSignInAccount(
    val id: String?,
    val idToken: String? = null,
    val serverAuthCode: String? = null,
    val email: String? = null,
    val displayName: String? = null,
    val photoUrl: Uri? = null
)
