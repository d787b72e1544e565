/*
 * Gson-parsed response for one billing transaction, nesting PaySystem and Price objects. Any field
 * missing from the JSON stays null. Equality, hashing and text form cover all ten fields in
 * declaration order and call the nested classes' own equals and hashCode.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class BillingTransactionResponse(
    @SerializedName("packId")
    private val packId: Int? = null,
    @SerializedName("isSubscription")
    private val isSubscription: Boolean? = null,
    @SerializedName("paySystem")
    private val paySystem: PaySystem? = null,
    @SerializedName("price")
    private val price: Price? = null,
    @SerializedName("imageUrl")
    private val imageUrl: Any? = null,
    @SerializedName("description")
    private val description: String? = null,
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("platformId")
    private val platformId: String? = null,
    @SerializedName("locale")
    private val locale: String? = null,
    @SerializedName("paymentPlatformId")
    private val paymentPlatformId: String? = null
) {
    override fun hashCode(): Int {
        // Each step multiplies by 31 before adding the next field, so the field order shapes the
        // hash, and null fields add 0.
        var result = packId?.hashCode() ?: 0
        result = 31 * result + (isSubscription?.hashCode() ?: 0)
        result = 31 * result + (paySystem?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (platformId?.hashCode() ?: 0)
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + (paymentPlatformId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "BillingTransactionResponse(packId=$packId, isSubscription=$isSubscription, paySystem=$paySystem, price=$price, imageUrl=$imageUrl, description=$description, id=$id, platformId=$platformId, locale=$locale, paymentPlatformId=$paymentPlatformId)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingTransactionResponse) return false

        if (packId != other.packId) return false
        if (isSubscription != other.isSubscription) return false
        if (paySystem != other.paySystem) return false
        if (price != other.price) return false
        if (imageUrl != other.imageUrl) return false
        if (description != other.description) return false
        if (id != other.id) return false
        if (platformId != other.platformId) return false
        if (locale != other.locale) return false
        if (paymentPlatformId != other.paymentPlatformId) return false

        return true
    }
}
