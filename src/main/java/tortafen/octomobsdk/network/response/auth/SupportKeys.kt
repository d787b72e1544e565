/*
 * Two JSON flags on whether support and community links use the auth token, each true unless set
 * otherwise.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName

data class SupportKeys(
    @SerializedName("useAuthToken4SupportLinks")
    val useAuthToken4SupportLinks: Boolean? = true,
    @SerializedName("useAuthToken4CommunityLinks")
    val useAuthToken4CommunityLinks: Boolean? = true,
)
