/*
 * Gson model of a game server, with a nullable external id and a numeric id that defaults to 0.
 */
package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName

data class GameServer(
    @SerializedName("external_id")
    var externalId: String? = null,

    @SerializedName("id")
    var id: Long = 0
)
