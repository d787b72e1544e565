// Stand-in for com.huawei.hms.support.account.service.AccountAuthService (Huawei Account Kit, not served by Maven Central).
package com.huawei.hms.support.account.service

import android.content.Intent
import com.huawei.hms.support.account.request.AccountAuthParams

class AccountAuthService internal constructor(private val params: AccountAuthParams) {
    val signInIntent: Intent
        get() = Intent("com.huawei.hms.account.signIn").putExtra("accessToken", params.accessToken)
}
