/*
 * Gson-parsed price nested in BillingTransactionResponse, holding an optional amount and an
 * optional currency given as an integer.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("amount")
    private val amount: Double? = null,
    @SerializedName("currency")
    private val currency: Int? = null
) {
    override fun hashCode(): Int {
        // Double.hashCode works from the bit pattern, which agrees with the boxed comparison in
        // equals, so 0.0 and -0.0 hash differently.
        var result = amount?.hashCode() ?: 0
        result = 31 * result + (currency?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "Price(amount=$amount, currency=$currency)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Price) return false

        // Compared as objects, so NaN equals NaN and 0.0 differs from -0.0
        if ((amount as Any?) != (other.amount as Any?)) return false
        if (currency != other.currency) return false

        return true
    }
}
