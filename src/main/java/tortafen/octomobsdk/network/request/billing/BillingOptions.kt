/*
 * Gson-serialized options payload whose private fields appear in JSON as "transit" and
 * "externalPackId"; equality, hashing and text form are hand-written over both fields.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class BillingOptions(
    @SerializedName("transit")
    private var transit: Any? = null,
    @SerializedName("externalPackId")
    private var sku: String? = null
) {
    override fun hashCode(): Int {
        // A null field contributes 0, so an all-null instance hashes to 0.
        var result = transit?.hashCode() ?: 0
        result = 31 * result + (sku?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "BillingOptions(transit=$transit, sku=$sku)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingOptions) return false

        if (transit != other.transit) return false
        if (sku != other.sku) return false

        return true
    }
}
