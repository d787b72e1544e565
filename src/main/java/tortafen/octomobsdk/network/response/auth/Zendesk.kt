/*
 * Holds Zendesk connection settings from JSON, and saveConfig copies all three into the support
 * preferences, overwriting stored values even with null.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSupport

data class Zendesk(
    @SerializedName("zendeskUrl")
    val zendeskUrl: String? = null,
    @SerializedName("clientId")
    val clientId: String? = null,
    @SerializedName("appId")
    val appId: String? = null,
)  {

    fun saveConfig() {
        PrefSupport.zendeskUrl = zendeskUrl
        PrefSupport.clientId = clientId
        PrefSupport.appId = appId
    }
}
