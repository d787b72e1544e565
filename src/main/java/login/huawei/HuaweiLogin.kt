/*
 * Opens the Huawei ID sign-in, asking for an access token and the e-mail. onActivityResult then
 * parses the returned intent asynchronously and hands a filled result item or a LoginException to
 * the callback. The host must forward activity results, and only request code 8888 is handled.
 */
package login.huawei

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.LoginProviderBase
import app.login.model.LoginResultItem
import app.login.model.SocialProvider
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import errors.LoginException

/**
 * Huawei ID log in through the Account Kit; the account's access token is the token.
 */
class HuaweiLogin(activity: FragmentActivity) : LoginProviderBase(activity) {

    override fun startLogin() {
        val activity = activity ?: return
        val params = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setAccessToken()
            .setEmail()
            .createParams()
        activity.startActivityForResult(AccountAuthManager.getService(activity, params).signInIntent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        // A non-OK result is reported at once, so the intent is parsed only for a finished flow.
        if (resultCode != Activity.RESULT_OK) {
            callback?.onResult(null, LoginException("User has cancelled the job."))
            return
        }
        // Parsing returns a task whose outcome arrives later through these listeners. A failure is
        // reported with the cancellation message and the error as its cause.
        AccountAuthManager.parseAuthResultFromIntent(data)
            .addOnSuccessListener { account ->
                callback?.onResult(LoginResultItem().apply {
                    platform = SocialProvider.HUAWEI
                    result = true
                    // The openId serves as the id, and null fields become empty strings.
                    id = account.openId ?: ""
                    name = account.displayName ?: ""
                    email = account.email ?: ""
                    profilePicture = account.avatarUriString ?: ""
                    accessToken = account.accessToken ?: ""
                }, null)
            }
            .addOnFailureListener { error ->
                callback?.onResult(null, LoginException("User has cancelled the job.", error))
            }
    }

    companion object {
        const val REQUEST_CODE = 8888
    }
}
