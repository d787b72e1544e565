/*
 * Gson request body that names the player and server for a billing session and may carry
 * BillingOptions, nested under "options".
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

data class BillingSessionRequest(
    @SerializedName("gameUserId")
    private val gameUserId: Long = PrefSession.gameUserId,
    @SerializedName("gameServerId")
    private val gameServerId: Long = PrefSession.serverId,
    @SerializedName("options")
    private var options: BillingOptions? = null
) {
    override fun hashCode(): Int {
        var result = gameUserId.hashCode()
        result = 31 * result + gameServerId.hashCode()
        result = 31 * result + (options?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "BillingSessionRequest(gameUserId=$gameUserId, gameServerId=$gameServerId, options=$options)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingSessionRequest) return false

        if (gameUserId != other.gameUserId) return false
        if (gameServerId != other.gameServerId) return false
        // Delegates to BillingOptions.equals, so two sessions match only when their transit and
        // externalPackId values also match.
        if (options != other.options) return false

        return true
    }
}
