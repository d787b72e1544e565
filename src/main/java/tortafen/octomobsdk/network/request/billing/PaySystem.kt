/*
 * Gson-parsed payment-system details nested in BillingTransactionResponse under paySystem. Every
 * field is private and nullable, so absent JSON keys stay null and only toString shows the values
 * as text. Equality and hashing cover all five fields in declaration order.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class PaySystem(
    @SerializedName("showSwitchHint")
    private val showSwitchHint: Boolean? = null,
    @SerializedName("showPlatboxShutdownHint")
    private val showPlatboxShutdownHint: Boolean? = null,
    @SerializedName("name")
    private val name: String? = null,
    @SerializedName("id")
    private val id: String? = null,
    @SerializedName("switchWidget")
    private val switchWidget: String? = null
) {
    override fun hashCode(): Int {
        // Boolean flags hash to 1231 for true and 1237 for false, as java.lang.Boolean does, and
        // null adds 0, so an absent flag and a false flag hash differently.
        var result = showSwitchHint?.hashCode() ?: 0
        result = 31 * result + (showPlatboxShutdownHint?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (switchWidget?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "PaySystem(showSwitchHint=$showSwitchHint, showPlatboxShutdownHint=$showPlatboxShutdownHint, name=$name, id=$id, switchWidget=$switchWidget)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaySystem) return false

        if (showSwitchHint != other.showSwitchHint) return false
        if (showPlatboxShutdownHint != other.showPlatboxShutdownHint) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (switchWidget != other.switchWidget) return false

        return true
    }
}
