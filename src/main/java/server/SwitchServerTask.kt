package server

import api.ApiClient
import app.ui.AsyncBridge
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.network.response.server.ChangeServerRequest

/**
 * Switches the game session to the server with this id; the new session is saved and reported.
 */
internal class SwitchServerTask(private val serverId: Int, private val server: Server) : (ApiClient) -> Unit {
    override fun invoke(api: ApiClient) {
        // Same flow as the external switch but by internal id, with GameDataSaver and
        // ServerChangeErrorHandler.
        AsyncBridge.handle(api.changeServer(ChangeServerRequest(serverId)), GameDataSaver(server), ServerChangeErrorHandler)
    }
}
