/*
 * Gson request body reporting a reached level together with the server it was reached on.
 */
package tortafen.octomobsdk.network.request.jsinterface

import com.google.gson.annotations.SerializedName

import tortafen.octomobsdk.shared.PrefSession

data class LevelUpRequest(

    @SerializedName("level")
    private val level: Int? = null,

    @SerializedName("serverId")
    private val serverId: Long? = PrefSession.serverId,


    ) {
    override fun toString(): String {
        return "LevelUpRequest(level=$level, serverId=$serverId)"
    }
}
