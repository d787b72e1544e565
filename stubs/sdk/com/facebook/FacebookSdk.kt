// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK, not served by the build's registry).
package com.facebook

import android.content.Context

object FacebookSdk {
    @JvmStatic
    var applicationId: String? = null
        private set

    @JvmStatic
    fun setApplicationId(applicationId: String) {
        this.applicationId = applicationId
    }

    /**
     * Does nothing here, unlike the Facebook SDK, which initializes itself from the context.
     */
    @JvmStatic
    fun sdkInitialize(context: Context) = Unit
}
