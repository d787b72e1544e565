package callback

import api.ApiClient
import app.login.model.LoginResultItem
import app.ui.AsyncBridge
import app.ui.AuthContinuation
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.request.SocialLoginRequest
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/**
 * Logs in to the backend with a provider's user. On success the user has a real account signed in through
 * that provider, the profile is kept and the session starts; the login dialog closes.
 */
internal class SocialLoginCall(
    private val request: SocialLoginRequest,
    private val domain: String,
    private val proxyUrl: String,
    private val loginResult: LoginResultItem,
    private val auth: Auth
) : (ApiClient) -> Unit {
    override fun invoke(api: ApiClient) {
        // The login state and profile are stored before AuthContinuation runs, so the session
        // starts with them in place.
        AsyncBridge.handle(api.socialLogin(domain, proxyUrl, request), { response ->
            PrefSession.loginState = LoginState.AUTHORIZED
            PrefUser.setUserHaveRealAccount()
            PrefUser.platform = domain
            PrefUser.userIdSocial = loginResult.id
            // The provider's name is stored both as the user name and as the social nickname.
            PrefUser.userName = loginResult.name
            PrefUser.userNikNameSocial = loginResult.name
            PrefUser.email = loginResult.email
            PrefUser.profilePicture = loginResult.profilePicture
            AuthContinuation(response)
            auth.onLogin?.invoke(loginResult)
        }) { error ->
            auth.onLogin?.invoke(null)
            TortaFen.getInstance().onUserAuthFailure(error)
        }
    }
}
