/*
 * Gson model of a game user with guid and id, both defaulting to 0.
 */
package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName

data class GameUser(
    @SerializedName("guid")
    var guid: Long = 0,

    @SerializedName("id")
    var id: Long = 0
)
