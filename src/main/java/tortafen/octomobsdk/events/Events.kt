package tortafen.octomobsdk.events

import api.OctoMobApi
import app.ui.AsyncBridge
import tortafen.octomobsdk.features.analytics.entities.AnalyticEvent

/**
 * Sends one analytics event with its payload to the backend.
 */
fun sendAnalyticEvent(event: String, payload: Any? = null) {
    // The empty handler ignores the reply.
    OctoMobApi.withApi("https://misc.") {
        AsyncBridge.handle(it.sendEvent(AnalyticEvent(event, payload)), {})
    }
}
