// Stand-in for com.vk.id.VKID (VK ID SDK, not served by Maven Central).
package com.vk.id

import android.app.Activity
import android.content.Context

/**
 * Authorizes with VK ID. Without a token handed over by a test ([nextToken]) every authorization ends as
 * cancelled.
 */
class VKID(context: Context) {

    interface AuthCallback {
        fun onSuccess(accessToken: AccessToken)
        fun onFail(fail: VKIDAuthFail)
    }

    fun authorize(activity: Activity, callback: AuthCallback) {
        val token = nextToken
        nextToken = null
        if (token != null) callback.onSuccess(token) else callback.onFail(VKIDAuthFail.Canceled("User canceled the authorization"))
    }

    companion object {
        /** Only tests set this: the token the next authorization returns. */
        @JvmStatic
        var nextToken: AccessToken? = null

        @JvmStatic
        fun setLogsEnabled(enabled: Boolean) = Unit
    }
}
