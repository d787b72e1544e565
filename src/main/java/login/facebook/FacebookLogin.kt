/*
 * Joins the Facebook SDK's result callback to the provider callback. startLogin opens the Facebook
 * permission flow, and the host must pass activity results to onActivityResult so that
 * callbackManager delivers them to facebookCallback. Success then becomes a Firebase sign-in, kept
 * in disposables, while cancel or error becomes a LoginException.
 */
package login.facebook

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.LoginProviderBase
import app.login.model.SocialProvider
import auth.rx.signIn
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import errors.LoginException

/**
 * Facebook log in; the Facebook token signs in to Firebase, whose user is the result.
 */
class FacebookLogin(activity: FragmentActivity, appId: String) : LoginProviderBase(activity) {

    private val callbackManager = CallbackManager.Factory.create()

    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            val token = result.accessToken.token
            // The item from the Firebase sign-in gets the Facebook token as its accessToken. With
            // a null callback the result is dropped.
            disposables.add(
                signIn(FirebaseAuth.getInstance(), FacebookAuthProvider.getCredential(token), this@FacebookLogin.activity, SocialProvider.FACEBOOK)
                    .subscribe({ item ->
                        item.accessToken = token
                        callback?.onResult(item, null)
                    }, { error ->
                        callback?.onResult(null, LoginException("Failed to get results.", error))
                    })
            )
        }

        override fun onCancel() {
            callback?.onResult(null, LoginException("User has cancelled the job."))
        }

        override fun onError(error: FacebookException) {
            callback?.onResult(null, LoginException("Failed to get results.", error))
        }
    }

    override fun startLogin() {
        // Does nothing when activity is null, so no flow starts and no result arrives.
        activity?.let { LoginManager.getInstance().logInWithReadPermissions(it, listOf("email", "public_profile")) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs after the property initializers above, because Kotlin runs them in declaration order.
     * Placed before them, it would register a callbackManager and facebookCallback that are still
     * null.
     */
    init {
        FacebookSdk.setApplicationId(appId)
        FacebookSdk.sdkInitialize(activity.applicationContext)
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
    }
}
