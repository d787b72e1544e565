/*
 * Tests sign-in through each social provider. The provider libraries take their next result from
 * static fields the test sets. The account dialog's button starts the flow, and providers that
 * answer through activity results get a result passed to sdk.activityResult with their request
 * code. assertSignedIn checks that the backend links the provider's external id to the account
 * holding the current token, and that PrefUser.platform names the provider. Other tests cover
 * Twitch's redirect flow, a cancelled Facebook sign-in that leaves no session, and VK without keys
 * being unconfigured.
 */
package login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.LoginModules
import app.auth.redirect.SocialAuth
import app.login.model.SocialProvider
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.result.AuthAccount
import com.vk.id.VKID
import com.vk.id.VKIDUser
import login.google.GoogleLogin
import login.googleplay.GooglePlayLogin
import login.huawei.HuaweiLogin
import login.twitch.TwitchApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import social.initSocialLogin
import testing.SdkTest
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import com.vk.id.AccessToken as VkToken

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest : SdkTest() {

    /** Waits for the next onUserAuthSuccess; the provider's user must be the backend's signed-in user. */
    private fun assertSignedIn(domain: String, externalId: String, successes: Int) {
        // Counts all successes instead of looking at the last event, because each provider adds
        // one more: successes is the total expected after this sign-in.
        waitUntil("$domain sign-in") { heard.count { it.startsWith("authSuccess") } == successes }
        assertEquals(externalId, backend.accountOf(PrefSession.token)!!.providers[domain])
        assertEquals(domain, PrefUser.platform)
    }

    @Test
    fun eachProviderSignsInThroughTheBackend() {
        backend.updateConfig { addProperty("showHWLoginButton", true) }
        val sdk = registerAsGuest()
        fun signIn(button: Int, requestCode: Int?, domain: String, externalId: String) {
            // One more than the successes so far, for example 2 for Facebook after the guest's own
            // sign-in.
            val successes = heard.count { it.startsWith("authSuccess") } + 1
            sdk.getAuth()!!.auth()
            accountDialog().click(button)
            // A null request code is used for VK, whose result arrives without activityResult.
            requestCode?.let { sdk.activityResult(it, Activity.RESULT_OK, Intent()) }
            assertSignedIn(domain, externalId, successes)
        }
        // Facebook and Google go through FirebaseAuth, so their external id is the Firebase user's
        // uid, not the provider's own id.
        LoginManager.nextResult = LoginResult(AccessToken("fb-token", "fb-user"))
        FirebaseAuth.nextUser = FirebaseUser("fb-uid")
        signIn(R.id.btFb, LoginManager.REQUEST_CODE, "facebook", "fb-uid")
        GoogleSignIn.nextAccount = GoogleSignInAccount("g-id", idToken = "g-token")
        FirebaseAuth.nextUser = FirebaseUser("g-uid")
        signIn(R.id.btGoogle, GoogleLogin.REQUEST_CODE, "google", "g-uid")
        // Google Play sets no Firebase user; its external id is the account id, sent with a server
        // auth code.
        GoogleSignIn.nextAccount = GoogleSignInAccount("gp-id", serverAuthCode = "gp-code")
        signIn(R.id.btGooglePlay, GooglePlayLogin.REQUEST_CODE, "google_play", "gp-id")
        // The VK user id 77 is stored as the string "77".
        VKID.nextToken = VkToken("vk-token", 77, VKIDUser("Ann", "Lee"))
        signIn(R.id.btVK, null, "vk", "77")
        AccountAuthManager.nextAccount = AuthAccount("hw-id", accessToken = "hw-token")
        signIn(R.id.btHuawei, HuaweiLogin.REQUEST_CODE, "huawei", "hw-id")
    }

    @Test
    fun twitchSignsInThroughItsWebFlow() {
        TwitchApi.Config.run {
            clientId = "tw-client"; clientSecret = "tw-secret"; redirectUri = "https://game.test/twitch"
            idUrl = "https://twitch.${backend.baseUrl}"; apiUrl = idUrl
        }
        // Adds the Twitch module before register, so LoginModules can start its login.
        RuntimeEnvironment.getApplication().initSocialLogin { twitch() }
        val sdk = registerAsGuest()
        LoginModules.login(SocialProvider.TWITCH)
        // The started request carries the request code that must be passed back with the page's
        // result.
        val started = shadowOf(activity).nextStartedActivityForResult
        val page = Robolectric.buildActivity(SocialAuth.AuthRequest::class.java, started.intent).setup().get()
        // A redirect to the configured URI with a code makes the page fetch a token and then
        // finish.
        page.onRedirect(Uri.parse("https://game.test/twitch?code=c-1"))
        waitUntil("the token") { page.isFinishing }
        sdk.activityResult(started.requestCode, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // 2 successes: the guest's sign-in, then Twitch's.
        assertSignedIn("twitch", "141981764", 2)
    }

    @Test
    fun cancelledSignInLeavesNoSessionAndHidesTheProgress() {
        val dialog = startWithoutAutoGuest()
        dialog.click(R.id.btFb)
        assertEquals(View.VISIBLE, dialog.view<View>(R.id.pb).visibility)
        // The cancel arrives with no data intent.
        TortaFen.getInstance().activityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("authFailure User has cancelled the job."), heard)
        assertEquals(View.GONE, dialog.view<View>(R.id.pb).visibility)
        assertNull(PrefSession.token)
        assertEquals(dialog, shown("Auth"))
    }

    @Test
    fun providerWithoutKeysIsNotConfigured() {
        backend.updateConfig { listOf("facebookKey", "googleOAuthWebId", "vkKey").forEach { remove(it) } }
        // Clearing the modules keeps a module set up by an earlier test from answering the VK
        // call.
        LoginModules.modules.clear() // a new game process: no module from an earlier start
        val sdk = register()
        // Waits until the session call is done and the check has finished, so authVk runs against
        // the config without keys.
        waitUntil("the session check") { backend.calls.any { it.path == "/api/v2/session" } && !sdk.auth.checkInProgress }
        sdk.getAuth()!!.authVk()
        assertEquals(listOf("authFailure Vkontakte auth is not configured!"), heard)
    }
}
