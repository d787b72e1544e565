// Stand-in for com.huawei.hms.support.account.result.AuthAccount (Huawei Account Kit, not served by Maven Central).
package com.huawei.hms.support.account.result

class AuthAccount(
    val openId: String?,
    val accessToken: String? = null,
    val displayName: String? = null,
    val email: String? = null,
    val avatarUriString: String? = null
)
