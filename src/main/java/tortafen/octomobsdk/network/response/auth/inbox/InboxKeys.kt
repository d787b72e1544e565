/*
 * Gson model holding a nullable inbox URL from the response.
 */
package tortafen.octomobsdk.network.response.auth.inbox

import com.google.gson.annotations.SerializedName

data class InboxKeys(
    @SerializedName("url")
    val url: String? = null
)
