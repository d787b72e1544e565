// Stand-in for com.facebook.login.LoginResult (Facebook Android SDK, not served by the build's registry).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
