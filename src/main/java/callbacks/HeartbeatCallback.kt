package callbacks

import api.ApiClient
import app.ui.AsyncBridge

/**
 * Sends one session heartbeat to the backend; the reply carries nothing to keep.
 */
internal object HeartbeatCallback : (ApiClient) -> Unit {
    override fun invoke(api: ApiClient) {
        // A failed heartbeat is only logged by AsyncBridge's default error handler.
        AsyncBridge.handle(api.heartbeat(), { })
    }
}
