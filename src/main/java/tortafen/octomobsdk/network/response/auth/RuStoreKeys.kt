/*
 * Plain JSON-mapped pair of an application id and a deep link scheme, with no behavior of its own.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName

data class RuStoreKeys(
    @SerializedName("applicationId")
    val applicationId: String? = null,
    @SerializedName("deepLinkScheme")
    val deepLinkScheme: String? = null,
)
