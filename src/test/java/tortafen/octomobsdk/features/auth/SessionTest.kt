package tortafen.octomobsdk.features.auth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.SdkTest
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

@RunWith(RobolectricTestRunner::class)
class SessionTest : SdkTest() {

    private fun calls(path: String) = backend.calls.count { it.path == "/api/v2/$path" }

    @Test
    fun sessionCheckSavesTheKeysAndButtonFlags() {
        backend.updateConfig {
            addProperty("facebookKey", "fb-app-9")
            addProperty("vkKey", "777")
            addProperty("showVKLoginButton", false)
            addProperty("showHWLoginButton", true)
        }
        registerAsGuest()
        assertEquals("fb-app-9", PrefUser.facebookKey)
        assertEquals("octomob-web.apps.googleusercontent.com", PrefUser.googleOAuthWebId)
        assertEquals(777, PrefUser.vkKey)
        assertFalse(PrefUI.showVKLoginButton)
        assertTrue(PrefUI.showHWLoginButton && PrefUI.showFBLoginButton)
        assertEquals("https://auth.${backend.baseUrl}/pages/password-restore", PrefGame.forgotPasswordUrl)
        assertTrue(PrefAnalytics.analyticsEnabled)
    }

    @Test
    fun sessionIsCheckedAtMostOnceAMinuteUnlessForced() {
        val auth = registerAsGuest().getAuth()!!
        waitUntil("the first check") { !auth.checkInProgress }
        val checks = calls("session")

        auth.refreshSession(false)
        waitUntil("no check") { !auth.checkInProgress }
        assertEquals(checks, calls("session"))
        auth.refreshSession(true)
        waitUntil("the forced check") { calls("session") == checks + 1 && !auth.checkInProgress }

        auth.lastCheckTime -= 60_000 // a minute later
        auth.refreshSession(false)
        waitUntil("the next check") { calls("session") == checks + 2 }
    }

    @Test
    fun sessionStartRunsOneAtATimeAndReportsAnExpiredToken() {
        registerAsGuest()
        heard.clear()
        backend.revokeToken(PrefSession.token!!)
        val starts = calls("game-sessions")
        Auth.startSession(callback)
        Auth.startSession(callback)
        waitUntil("the failure") { heard.isNotEmpty() }
        assertEquals(listOf("authFailure Session expired. Please obtain a new link from RaidCall."), heard)
        assertEquals(starts + 1, calls("game-sessions"))

        Auth.startSession(callback)
        waitUntil("the second try") { heard.size == 2 }
        assertEquals(starts + 2, calls("game-sessions"))
    }
}
