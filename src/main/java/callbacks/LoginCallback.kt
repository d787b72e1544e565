package callbacks

import app.login.model.LoginResultItem

/**
 * Receives one sign-in result: a profile, or the error that ended the sign-in.
 */
interface LoginCallback {
    /**
     * One of the two is expected to be non-null.
     */
    fun onResult(resultItem: LoginResultItem?, loginError: Throwable?)
}
