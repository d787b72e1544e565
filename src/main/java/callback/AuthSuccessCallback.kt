package callback

import app.login.model.LoginResultItem
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.request.SocialLoginRequest

/**
 * A provider signed the user in: the backend logs in with the provider's user id and token (domain = the
 * provider's name in lower case).
 */
internal class AuthSuccessCallback(private val auth: Auth) : (LoginResultItem) -> Unit {
    /**
     * No proxy url is sent. A missing platform gives an empty domain, and e.g. GOOGLE_PLAY gives
     * "google_play".
     */
    override fun invoke(item: LoginResultItem) {
        val request = SocialLoginRequest()
        request.setExternalId(item.id)
        request.setAccessToken(item.accessToken)
        Auth.sendSocialLogin(auth, request, false, item.platform?.name?.lowercase() ?: "", "", item)
    }
}
