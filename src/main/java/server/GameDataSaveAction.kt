/*
 * Suspend callback that saves a received GameDataResponse, passing the callBack read from the
 * captured server when it runs.
 */
package server

import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse

internal class GameDataSaveAction(private val server: Server) : suspend (GameDataResponse) -> Unit {
    override suspend operator fun invoke(gameData: GameDataResponse) { gameData.save(server.callBack) }
}
