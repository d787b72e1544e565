/*
 * Request body naming the target server by an external string identifier.
 */
package tortafen.octomobsdk.network.response.server

import com.google.gson.annotations.SerializedName

internal data class ChangeServerByExternalRequest(
    @SerializedName("externalServerId")
    var externalServerId:String? = null
)
