/*
 * Gson body that sends a single required value under the key lang.
 */
package tortafen.octomobsdk.network.request

import com.google.gson.annotations.SerializedName

data class SwitchLangRequest(
    @SerializedName("lang") private val lang: String
)
