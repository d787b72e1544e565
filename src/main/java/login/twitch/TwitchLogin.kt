/*
 * Signs a user in through Twitch's OAuth authorization-code flow and reports the outcome through
 * the base class callback. startLogin builds the authorize URL and token-request parameters and
 * hands them to SocialAuth under request code 105. The JSON token response returns through
 * onActivityResult to onTokenReceived, which stores the access token and calls getTwitchUserData.
 * That fetches the users endpoint off the main thread, and onUserInfoResult turns the first user
 * into a LoginResultItem. Every path ends in one callback call, with either a result or a
 * LoginException.
 */
package login.twitch

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.LoginProviderBase
import app.auth.redirect.SocialAuth
import com.github.kittinunf.fuel.httpGet
import errors.LoginException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.login.model.LoginResultItem
import app.login.model.SocialProvider
import tortafen.authsocial.intenal.oauth.AccessTokenProvider
import auth.rx.OAuthState
import auth.rx.toStringSingle
import app.ui.getStringValueOrNull
import app.ui.parseString

class TwitchLogin(activity: FragmentActivity) : LoginProviderBase(activity) {

    /**
     * Built lazily on first access from startLogin or getTwitchUserData, then reused for later
     * logins with this instance.
     */
    val api: TwitchApi by lazy { TwitchApi() }

    override fun startLogin() {
        // A new state value is made for each login and sent as the state query parameter.
        val state = OAuthState.generate()

        // Asks for an authorization code with the user:edit scope; the code is then exchanged at
        // tokenUrl with the parameters below.
        val twitchAuthUrl = api.authorizeUrl +
                "?client_id=${api.client_id}" +
                "&response_type=code" +
                "&redirect_uri=${api.redirect_uri}" +
                "&state=${state}" +
                "&scope=user:edit"

        val tokenAuthUrl = api.tokenUrl

        // These go to SocialAuth as a map together with the token URL; the authorization code
        // itself is not among them.
        val tokenAuthRequestParameters = listOf(
            "redirect_uri" to api.redirect_uri,
            "client_id" to api.client_id,
            "client_secret" to api.clientSecret,
            "grant_type" to "authorization_code"
        )

        // 105 is the request code checked again in onActivityResult
        SocialAuth.AuthRequest.start(
            activity,
            105,
            SocialProvider.TWITCH,
            twitchAuthUrl,
            tokenAuthUrl,
            hashMapOf(*tokenAuthRequestParameters.toTypedArray())
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored, so results meant for other handlers
        // pass through.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            // extra holding the token endpoint response as JSON
            val authenticateResponse = data!!.getStringExtra(SocialAuth.AuthRequest.EXTRA_RESULT) ?: "{}"
            // A missing extra becomes "{}", so it goes through the same parse and access_token
            // checks as a real response.
            onTokenReceived(authenticateResponse)
        } else if (requestCode == 105 && resultCode != Activity.RESULT_OK) {
            callback?.onResult(
                null,
                LoginException("User has cancelled the job.")
            )
        }
    }

    fun onTokenReceived(tokenResponse: String) {
        val json = tokenResponse.parseString()
        if (json == null) {
            callback?.onResult(null, LoginException("Failed to get results."))
            return
        }

        val token = json.getStringValueOrNull("access_token", "")
        if (token.isEmpty()) {
            callback?.onResult(null, LoginException("Failed to get results."))
            return
        }

        // Set before the user lookup, so it stays set even if that lookup later fails.
        AccessTokenProvider.accessToken = token

        getTwitchUserData(token)
    }

    private fun onUserInfoResult(token: String, usersResponse: String?) {
        val json = usersResponse?.parseString()
        // A missing or unparseable body leaves users null and is reported as a failure.
        val users = json?.getJSONArray("data")

        if (users == null) {
            callback?.onResult(null, LoginException("Failed to get results."))
            return
        }

        // Only the first entry of data is used; a null entry goes to the failure branch.
        users.getJSONObject(0)?.let { userData ->
            callback?.onResult(LoginResultItem().apply {
                this.result = true
                platform = SocialProvider.TWITCH
                id = userData.getStringValueOrNull("id", "")
                name = userData.getStringValueOrNull("display_name", "")
                email = userData.getStringValueOrNull("email", "")
                profilePicture = userData.getStringValueOrNull("profile_image_url", "")
                // The token reported is the one passed in, the same value stored in
                // AccessTokenProvider.
                accessToken = token
            }, null)
        } ?: run {
            callback?.onResult(null, LoginException("Failed to get results."))
        }
    }

    private fun getTwitchUserData(accessToken: String) {
        val headers: Pair<String, Any> = "Authorization" to "Bearer $accessToken"

        val promise = api.usersUrl
            .httpGet().header(headers).toStringSingle()

        // Added to disposables; the request runs on a new thread and the result is handled on the
        // main thread, where the callback is called.
        disposables.add(promise
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, error ->
                if (error == null && result.component1() != null) {
                    onUserInfoResult(accessToken, result.component1())
                } else {
                    // a failed request can arrive as an empty result without an Rx error
                    callback?.onResult(
                        null,
                        if (error != null) LoginException("Failed to get results.", error)
                        else LoginException("Failed to get results.")
                    )
                }
            })
    }

}
