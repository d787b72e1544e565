package callback

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth

/**
 * A provider sign-in failed or was cancelled: the login dialog stays open, and the user and the game hear why.
 */
internal class AuthErrorCallback(private val auth: Auth) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // onLogin gets null before the failure reaches the game.
        auth.onLogin?.invoke(null)
        TortaFen.getInstance().onUserAuthFailure(error)
    }
}
