// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK, not served by the build's registry).
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

/**
 * Starts the Facebook login activity; its result, forwarded to the registered CallbackManager, ends the login.
 * Without a result handed over by a test ([nextResult]) every login ends as cancelled.
 */
class LoginManager private constructor() {

    /**
     * The result comes from nextResult, not from the returned intent as in the Facebook SDK.
     */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManager.Impl).handlers[REQUEST_CODE] = { resultCode, _ ->
            val result = nextResult
            nextResult = null
            if (resultCode == Activity.RESULT_OK && result != null) callback.onSuccess(result) else callback.onCancel()
        }
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        activity.startActivityForResult(
            Intent("com.facebook.FacebookActivity").putExtra("permissions", ArrayList(permissions)),
            REQUEST_CODE
        )
    }

    companion object {
        /** The request code of the Facebook login activity (CallbackManagerImpl's Login offset). */
        const val REQUEST_CODE = 64206

        private val instance = LoginManager()

        /** Only tests set this: the result the next login returns. */
        @JvmStatic
        var nextResult: LoginResult? = null

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
