// Stand-in for com.facebook.AccessToken (Facebook Android SDK, not served by the build's registry).
package com.facebook

class AccessToken(val token: String, val userId: String)
