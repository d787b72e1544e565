// Stand-in for com.facebook.CallbackManager (Facebook Android SDK, not served by the build's registry).
package com.facebook

import android.content.Intent

/**
 * Routes the Facebook activities' results (forwarded by the game) to the callbacks registered for them.
 */
interface CallbackManager {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = Impl()
    }

    /** The stand-in's only implementation; LoginManager registers its result handler here. */
    class Impl internal constructor() : CallbackManager {
        internal val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            val handler = handlers[requestCode] ?: return false
            handler(resultCode, data)
            return true
        }
    }
}
