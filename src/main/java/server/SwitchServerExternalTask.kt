package server

import api.ApiClient
import app.ui.AsyncBridge
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.network.response.server.ChangeServerByExternalRequest

/**
 * Switches the game session to the server with this external (game side) id; the new session is
 * saved and reported.
 */
internal class SwitchServerExternalTask(private val externalServerId: String, private val server: Server) : (ApiClient) -> Unit {
    override fun invoke(api: ApiClient) {
        // Success goes to GameDataSaveAction, failure to ServerChangeErrorNotifier; these differ
        // from the handlers SwitchServerTask uses.
        AsyncBridge.handle(
            api.changeServerByExternal(ChangeServerByExternalRequest(externalServerId)),
            GameDataSaveAction(server),
            ServerChangeErrorNotifier
        )
    }
}
