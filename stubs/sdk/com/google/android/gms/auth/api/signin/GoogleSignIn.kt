// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, not in the build).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * The sign-in activity's result (forwarded by the game) is read here. Without an account handed over by a
 * test ([nextAccount]) every sign-in ends as cancelled.
 */
object GoogleSignIn {

    /** Only tests set this: the account the next sign-in returns. */
    @JvmStatic
    var nextAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = nextAccount ?: return Tasks.forException(Exception("12501: sign-in cancelled"))
        nextAccount = null
        return Tasks.forResult(account)
    }
}
