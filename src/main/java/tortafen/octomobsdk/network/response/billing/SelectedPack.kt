/*
 * Gson model of the selected pack, where id defaults to 0 and extra stays untyped.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class SelectedPack (
    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("extra")
    var extra: Any? = null
)
