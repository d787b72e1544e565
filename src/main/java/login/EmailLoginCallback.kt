package login

import app.login.model.LoginResultItem
import app.ui.AuthContinuation
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/**
 * The e-mail account was logged in to (or created): the user has a real account, the session starts and the
 * login dialog closes.
 */
internal class EmailLoginCallback(private val auth: Auth, private val email: String) : suspend (AuthResponse) -> Unit {
    override suspend fun invoke(response: AuthResponse) {
        // The state is saved before the continuation and onLogin run, so both see the user as
        // logged in.
        PrefSession.loginState = LoginState.AUTHORIZED
        PrefUser.setUserHaveRealAccount()
        PrefUser.platform = "email"
        PrefUser.email = email
        AuthContinuation(response)
        // The result carries only success and the e-mail; other fields keep their defaults.
        auth.onLogin?.invoke(LoginResultItem().apply {
            this.result = true
            this.email = email
        })
    }
}
