package tortafen.octomobsdk.features.auth

import app.ui.AuthContinuation
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession

/**
 * The guest account was made: the user is a guest, and the session starts.
 */
internal class SendLanguageCallback : suspend (AuthResponse) -> Unit {
    override suspend fun invoke(response: AuthResponse) {
        // Set before AuthContinuation runs, so whatever it starts already sees a guest login.
        PrefSession.loginState = LoginState.GUEST
        AuthContinuation(response)
    }
}
