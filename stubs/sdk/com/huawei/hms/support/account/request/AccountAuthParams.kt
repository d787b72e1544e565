// Stand-in for com.huawei.hms.support.account.request.AccountAuthParams and AccountAuthParamsHelper
// (Huawei Account Kit, not served by Maven Central).
package com.huawei.hms.support.account.request

class AccountAuthParams internal constructor(val accessToken: Boolean, val email: Boolean) {
    companion object {
        @JvmField
        val DEFAULT_AUTH_REQUEST_PARAM = AccountAuthParams(false, false)
    }
}

class AccountAuthParamsHelper(params: AccountAuthParams) {
    private var accessToken = params.accessToken
    private var email = params.email

    fun setAccessToken() = apply { accessToken = true }
    fun setEmail() = apply { email = true }
    fun createParams() = AccountAuthParams(accessToken, email)
}
