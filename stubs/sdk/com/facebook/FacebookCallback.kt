// Stand-in for com.facebook.FacebookCallback (Facebook Android SDK, not served by the build's registry).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
