/*
 * Starts the Google sign-in activity, asking for an id token for clientId and the e-mail, and
 * reads the reply in onActivityResult, which the host has to forward. A usable id token is
 * exchanged for a Firebase sign-in whose item carries the Google id token as accessToken. Anything
 * else is reported as a cancellation.
 */
package login.google

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.LoginProviderBase
import app.login.model.SocialProvider
import auth.rx.signIn
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import errors.LoginException

/**
 * Google log in; the Google id token signs in to Firebase, whose user is the result.
 */
class GoogleLogin(activity: FragmentActivity, private val clientId: String) : LoginProviderBase(activity) {

    override fun startLogin() {
        val activity = activity ?: return
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestEmail()
            .build()
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).signInIntent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes, such as GooglePlayLogin's 9002 or HuaweiLogin's 8888,
        // are left to those providers.
        if (requestCode != REQUEST_CODE) return
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        // isSuccessful is checked before result, which throws on a failed task. A non-OK result, a
        // failed task or a missing token all end as null.
        val idToken = if (resultCode == Activity.RESULT_OK && task.isSuccessful) task.result?.idToken else null
        if (idToken == null) {
            callback?.onResult(null, LoginException("User has cancelled the job."))
            return
        }
        disposables.add(
            signIn(FirebaseAuth.getInstance(), GoogleAuthProvider.getCredential(idToken, null), activity, SocialProvider.GOOGLE)
                .subscribe({ item ->
                    item.accessToken = idToken
                    callback?.onResult(item, null)
                }, { error ->
                    callback?.onResult(null, LoginException("Failed to get results.", error))
                })
        )
    }

    companion object {
        const val REQUEST_CODE = 9001
    }
}
