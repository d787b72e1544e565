/*
 * Gson request body sending a push token with its provider name and, when one is stored, the game
 * user id.
 */
package tortafen.octomobsdk.network.request.pushes

import com.google.gson.annotations.SerializedName

import tortafen.octomobsdk.shared.PrefSession

data class PushTokenUpdateRequest(

    @SerializedName("game_user_id")
    var gameUserId: Long? = if (PrefSession.gameUserId > 0) PrefSession.gameUserId else null,

    @SerializedName("provider")
    private var provider: String = "firebase",

    @SerializedName("token")
    private var token: String
) {
    override fun toString(): String {
        return "PushTokenUpdateRequest(gameUserId=$gameUserId, provider=$provider, token=$token)"
    }
}
