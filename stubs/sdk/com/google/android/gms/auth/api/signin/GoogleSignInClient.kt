// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth, not in the build).
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("games", options.games)
}
