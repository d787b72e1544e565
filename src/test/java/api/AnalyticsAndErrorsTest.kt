/*
 * Robolectric tests against SdkTest's test backend. One checks that events from sendAnalyticEvent
 * and from the game's analytics object arrive with their payloads. The other checks that a refused
 * register call delivers the backend's error code and message to its handler.
 */
package api

import app.error.ResponseException
import app.ui.AsyncBridge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.SdkTest
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.RegisterRequest

@RunWith(RobolectricTestRunner::class)
class AnalyticsAndErrorsTest : SdkTest() {

    @Test
    fun eventsReachTheBackendWithTheirPayload() {
        val sdk = register()
        sendAnalyticEvent("shop_open", mapOf("sku" to "pack_1"))
        // The test expects the bare 7 to arrive under a level key.
        sdk.getAnalytic()!!.pubEvent("game.levelUp", 7)
        waitUntil("both events") { backend.events.map { it.event }.containsAll(listOf("shop_open", "game.levelUp")) }

        assertEquals("pack_1", backend.events.first { it.event == "shop_open" }.payload!!.asJsonObject["sku"].asString)
        assertEquals(7, backend.events.first { it.event == "game.levelUp" }.payload!!.asJsonObject["level"].asInt)
    }

    @Test
    fun aRefusedCallReachesItsErrorHandlerWithTheApiErrorCode() {
        initSdk()
        // An existing account with this address makes the register call fail with code 1201.
        backend.addAccount("taken@octomob.test", "secret1")
        var refused: ResponseException? = null
        // Calls the API directly instead of through the SDK's auth flow, so only the error-handler
        // path is checked.
        OctoMobApi.withApi("https://auth.") {
            AsyncBridge.handle(it.register("", RegisterRequest("secret1", "taken@octomob.test", true), GAME_KEY), {}) { e -> refused = e }
        }
        // Handlers run asynchronously, so the test polls until the error arrives.
        waitUntil("the refusal") { refused != null }
        assertEquals(1201, refused!!.code)
        assertEquals("Such account already exists.", refused!!.message)
    }
}
