// Stand-in for com.facebook.FacebookException (Facebook Android SDK, not served by the build's registry).
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
