package tortafen.octomobsdk.features.billing

import api.ApiClient
import app.ui.AsyncBridge
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingPingVerificationRequest
import tortafen.octomobsdk.shared.PrefAnalytics

/**
 * Has the backend verify a store purchase by its transaction id and purchase token. Once verified, the purchase
 * leaves the pending list; until then the heartbeat sends it again.
 */
internal class PingPurchaseRequest(
    private val transactionId: Long,
    private val purchaseToken: String,
    private val pay: Pay
) : (ApiClient) -> Unit {

    override fun invoke(api: ApiClient) {
        AsyncBridge.handle(
            api.pingPurchase(BillingPingVerificationRequest(transactionId, purchaseToken)),
            {
                // Must match how pending entries are built: token, TRANS_DELIMITER, transaction
                // id; e.g. "abc", the delimiter, then 42.
                PrefAnalytics.pendingPurchases.remove("$purchaseToken${pay.TRANS_DELIMITER}$transactionId")
                sendAnalyticEvent("billing_ping_purchase_ok", mapOf("transactionId" to transactionId))
            },
            { error ->
                sendAnalyticEvent(
                    "billing_ping_purchase_error",
                    mapOf("transactionId" to transactionId, "code" to error.code, "error" to error.message)
                )
            }
        )
    }
}
