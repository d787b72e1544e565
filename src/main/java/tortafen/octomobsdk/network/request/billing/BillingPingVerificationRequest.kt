/*
 * Gson request body pairing a transaction id, sent as "pay_tx_id", with a purchase token sent as
 * "token"; both may be null, and equality and hashing compare exactly these two fields.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class BillingPingVerificationRequest(
    @SerializedName("pay_tx_id")
    private var transactionId: Long? = null,
    @SerializedName("token")
    private var purchaseToken: String? = null
) {
    override fun hashCode(): Int {
        var result = transactionId?.hashCode() ?: 0
        // Combined as 31 times the id hash plus the token hash, so a null id and a null token give
        // 0.
        result = 31 * result + (purchaseToken?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "BillingPingVerificationRequest(transactionId=$transactionId, purchaseToken=$purchaseToken)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingPingVerificationRequest) return false

        if (transactionId != other.transactionId) return false
        if (purchaseToken != other.purchaseToken) return false

        return true
    }
}
