/*
 * Request body selecting a server by numeric id; defaults to 0.
 */
package tortafen.octomobsdk.network.response.server

import com.google.gson.annotations.SerializedName

internal data class ChangeServerRequest(
    @SerializedName("serverId")
    var serverId:Int = 0
)
