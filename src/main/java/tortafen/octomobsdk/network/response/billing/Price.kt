/*
 * Gson model of a price with an image, a Double amount and a currency, each nullable.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class Price (
    @SerializedName("image")
    val image: String? = null,

    @SerializedName("amount")
    var amount: Double? = null,

    @SerializedName("currency")
    var currency: String? = null
)
