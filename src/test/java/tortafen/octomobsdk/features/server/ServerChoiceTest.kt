package tortafen.octomobsdk.features.server

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.fragment.app.Fragment
import app.server.dialog.ServerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SdkTest
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.ui.server.ServerWebView

@RunWith(RobolectricTestRunner::class)
class ServerChoiceTest : SdkTest() {

    @Test
    fun serverIsChosenInTheServerWindowOrByExternalId() {
        val sdk = registerAsGuest()
        heard.clear()
        sdk.getServer()!!.changeServer()
        shadowOf(Looper.getMainLooper()).idle()
        val window = shown<ServerDialogFragment>("Server")!!.requireView() as ServerWebView
        assertEquals("https://core.${backend.baseUrl}/api/v2/game-servers/window?session_key=${PrefSession.sessionKey}",
            shadowOf(window).lastLoadedUrl)

        shadowOf(window).webViewClient.shouldOverrideUrlLoading(window, "server://2")
        waitUntil("the switch in the window") { heard.isNotEmpty() }
        assertEquals(listOf("authSuccess ${backend.accounts[0].guid}", "serverChanged srv-eu-2"), heard)
        assertNull(shown<ServerDialogFragment>("Server"))

        sdk.getServer()?.changeServer("srv-us-1")
        waitUntil("the switch by external id") { "serverChanged srv-us-1" in heard }
        assertEquals(3L, backend.accounts[0].serverId)
    }

    @Test
    fun offlineOrUnknownServerReportsAServerChangeError() {
        val sdk = registerAsGuest()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        sdk.getServer()!!.changeServer("srv-eu-2")
        assertEquals("serverChangeError Internet connection required.", heard.last())

        shadowOf(connectivity).setActiveNetworkInfo(network)
        sdk.getServer()!!.changeServer("srv-nowhere")
        waitUntil("the refusal") { heard.count { it.startsWith("serverChangeError") } == 2 }
        assertNotNull(shown<Fragment>("Error"))
        assertEquals("srv-eu-1", PrefSession.gameServerExternalId)
    }
}
