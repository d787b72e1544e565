/*
 * Gson model for the community link, read from the Community object.
 */
package tortafen.octomobsdk.network.response.locales

import com.google.gson.annotations.SerializedName

data class Community(
    @SerializedName("url")
    val url: String? = null,
)
