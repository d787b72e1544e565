// Stand-in for com.huawei.hms.support.account.AccountAuthManager (Huawei Account Kit, not served by Maven Central).
package com.huawei.hms.support.account

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService

/**
 * The sign-in activity's result (forwarded by the game) is read here. Without an account handed over by a
 * test ([nextAccount]) every sign-in ends as cancelled.
 */
object AccountAuthManager {

    /** Only tests set this: the account the next sign-in returns. */
    @JvmStatic
    var nextAccount: AuthAccount? = null

    @JvmStatic
    fun getService(activity: Activity, params: AccountAuthParams): AccountAuthService = AccountAuthService(params)

    @JvmStatic
    fun parseAuthResultFromIntent(data: Intent?): Task<AuthAccount> {
        val account = nextAccount ?: return Task.failure(Exception("2012: sign-in cancelled"))
        nextAccount = null
        return Task.success(account)
    }
}
