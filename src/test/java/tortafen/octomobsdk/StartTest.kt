package tortafen.octomobsdk

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SdkTest
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : SdkTest() {

    @Test
    fun registerFetchesLocalesSendsHeartbeatsUntilUnRegister() {
        val sdk = registerAsGuest()
        assertTrue(backend.calls.any { it.path == "/api/v2/locales" })
        assertEquals(LoginState.GUEST, PrefSession.loginState)

        advance(Duration.ofSeconds(61))
        waitUntil("a heartbeat") { backend.heartbeats > 0 }
        sdk.unRegister()
        val sent = backend.heartbeats
        advance(Duration.ofMinutes(3))
        assertEquals(sent, backend.heartbeats)
    }

    @Test
    fun storedSessionResumesOnTheNextLaunch() {
        registerAsGuest()
        val account = backend.accountOf(PrefSession.token)!!
        heard.clear()

        register(keepStored = true)
        waitUntil("the resumed session") { heard.isNotEmpty() }
        assertEquals(listOf("authSuccess ${account.guid}", "serverChanged srv-eu-1"), heard.take(2))
        assertEquals(1, backend.accounts.size)
    }

    @Test
    fun registerDeprecatedRegistersTheKludgeActivity() {
        val sdk = initSdk()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.registerDeprecated(game, callback)

        val started = shadowOf(game).nextStartedActivity
        assertEquals(KludgeActivity::class.java.name, started.component?.className)
        val kludge = Robolectric.buildActivity(KludgeActivity::class.java, started).setup().get()
        assertSame(kludge, sdk.activity)
        assertTrue(sdk.isReadyForUse())
    }
}
