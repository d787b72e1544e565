/*
 * Runs the Google Play Games sign-in and builds the result item straight from the returned
 * account, without Firebase. The host must forward activity results, and only request code 9002 is
 * handled. A non-OK result, a failed task or an account without an id is reported as a
 * cancellation.
 */
package login.googleplay

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.LoginProviderBase
import app.login.model.LoginResultItem
import app.login.model.SocialProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import errors.LoginException
import tortafen.octomobsdk.shared.PrefUser

/**
 * Google Play Games log in; the server auth code (for the game's OAuth web client) is the token.
 */
class GooglePlayLogin(activity: FragmentActivity) : LoginProviderBase(activity) {

    override fun startLogin() {
        val activity = activity ?: return
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        // The server auth code is requested only when a non-blank OAuth web id is stored.
        // Otherwise serverAuthCode comes back null and accessToken ends up empty.
        PrefUser.googleOAuthWebId?.takeIf { it.isNotBlank() }?.let { builder.requestServerAuthCode(it) }
        activity.startActivityForResult(GoogleSignIn.getClient(activity, builder.build()).signInIntent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        val account = if (resultCode == Activity.RESULT_OK && task.isSuccessful) task.result else null
        if (account?.id == null) {
            callback?.onResult(null, LoginException("User has cancelled the job."))
            return
        }
        callback?.onResult(LoginResultItem().apply {
            platform = SocialProvider.GOOGLE_PLAY
            result = true
            // Missing account fields become empty strings rather than null.
            id = account.id ?: ""
            name = account.displayName ?: ""
            email = account.email ?: ""
            profilePicture = account.photoUrl?.toString() ?: ""
            accessToken = account.serverAuthCode ?: ""
        }, null)
    }

    companion object {
        const val REQUEST_CODE = 9002
    }
}
