/*
 * Gson request body naming a pack by "packId", with a "test" flag that defaults to false.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class BillingTransactionRequest(
    @SerializedName("packId")
    private var packId: Int? = null,
    @SerializedName("test")
    private var test: Boolean = false,
) {
    override fun hashCode(): Int {
        var result = packId?.hashCode() ?: 0
        // The flag adds 1 when true and 0 when false, so packId 5 with test true hashes to 31 * 5
        // + 1 = 156.
        result = 31 * result + (if (test) 1 else 0)
        return result
    }

    override fun toString(): String =
        "BillingTransactionRequest(packId=$packId, test=$test)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingTransactionRequest) return false

        if (packId != other.packId) return false
        if (test != other.test) return false

        return true
    }
}
