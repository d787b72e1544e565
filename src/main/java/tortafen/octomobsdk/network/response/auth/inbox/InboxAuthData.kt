/*
 * Gson model of the inbox auth reply, carrying a nullable token.
 */
package tortafen.octomobsdk.network.response.auth.inbox

import com.google.gson.annotations.SerializedName

data class InboxAuthData(
    @SerializedName("token")
    val token: String? = null
)
