/*
 * Signs a user in through the VK ID SDK and reports the outcome through the base class callback.
 * startLogin passes authCallback to VKID.authorize, and the outcome arrives in that callback
 * rather than in onActivityResult. On success, the token and user data become a LoginResultItem. A
 * cancel and any other failure each map to their own LoginException.
 */
package login.vk

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.LoginProviderBase
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail
import errors.LoginException
import app.login.model.LoginResultItem
import app.login.model.SocialProvider

class VkLogin(activity: FragmentActivity) : LoginProviderBase(activity) {

    var vkid: VKID? = VKID(activity)

    override fun startLogin() {
        // If activity is null, nothing is started and the callback is never called.
        activity?.let { vkid?.authorize(it, authCallback) }
    }

    /**
     * VK ID results arrive through authCallback, so activity results need no handling here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

    /**
     * Property initializers and init run in declaration order during construction, so this exists
     * before startLogin can use it.
     */
    private val authCallback = object : VKID.AuthCallback {
        override fun onSuccess(accessToken: AccessToken) {
            // Without user data the sign-in is reported as failed.
            val userData = accessToken.userData ?: run {
                callback?.onResult(null, LoginException("Failed to get results."))
                return
            }

            callback?.onResult(LoginResultItem().apply {
                this.platform = SocialProvider.VK
                this.result = true
                this.id = accessToken.userID.toString()
                // For example, firstName "Ivan" and lastName "Petrov" give "Ivan Petrov".
                this.name = "${userData.firstName} ${userData.lastName}"
                this.profilePicture = userData.photo200 ?: ""
                this.firstName = userData.firstName
                this.email = userData.email ?: ""

                this.accessToken = accessToken.token ?: "null_token"
            }, null)
        }

        override fun onFail(fail: VKIDAuthFail) {
            // Only Canceled counts as a user cancel; every other failure wraps its description in
            // an Exception.
            if (fail is VKIDAuthFail.Canceled) {
                callback?.onResult(
                    null,
                    LoginException("User has cancelled the job.")
                )
            } else {
                callback?.onResult(
                    null,
                    LoginException("Failed to get results.", Exception(fail.description))
                )
            }
        }
    }

    init {
        // Runs for every construction and turns on SDK logging globally, not only for this
        // instance.
        VKID.setLogsEnabled(true)
    }
}
