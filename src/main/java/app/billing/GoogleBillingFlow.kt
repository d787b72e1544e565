/*
 * Runs one Google Play purchase as a suspend step. It first waits for the sku query callback, then
 * moves to the main thread, where Play's launchBillingFlow must be called. A missing sku or a
 * failed launch goes to pay.onErrorProcess. A successful launch returns nothing here, because the
 * purchase itself is reported later through the listener.
 */
package app.billing

import app.error.PayError
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefSession
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Looks the sku up in Google Play and opens Google's payment screen for it. The transaction id travels in the
 * obfuscated account id as "<user id>:<transaction id>", where Pay.handlePurchase reads it back; the result
 * arrives in Pay.purchasesUpdatedListener.
 */
internal suspend fun launchGoogleBillingFlow(pay: Pay, params: SkuDetailsParams.Builder, sku: String, transactionId: Long) {
    // With no billing client, the function returns at once and no error callback is made.
    val client = pay.billingClient ?: return
    // suspendCoroutine turns the asynchronous query into a suspension that resumes with both the
    // result and the list, which may be null.
    val (result, details) = suspendCoroutine<Pair<BillingResult, List<SkuDetails>?>> { continuation ->
        client.querySkuDetailsAsync(params.build()) { result, list -> continuation.resume(result to list) }
    }
    withContext(Dispatchers.Main) {
        val skuDetails = details?.firstOrNull { it.sku == sku }
        if (skuDetails == null) {
            // If the query succeeded but no entry matches the sku, OK is reported as
            // ITEM_UNAVAILABLE; any other code passes through unchanged. The analytics event
            // always records the query's own code.
            val code = if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
            } else {
                result.responseCode
            }
            sendAnalyticEvent("google_billing_sku_not_found", mapOf("sku" to sku, "code" to result.responseCode))
            pay.onErrorProcess(code, PayError("No product found with id $sku"))
            return@withContext
        }
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedAccountId("${PrefSession.gameUserId}:$transactionId")
            .build()
        val flowResult = client.launchBillingFlow(pay.activity, flowParams)
        // A non-OK code here means the payment screen did not open, for example because the user
        // or the service is not ready.
        if (flowResult.responseCode != BillingClient.BillingResponseCode.OK) {
            pay.onErrorProcess(flowResult.responseCode, PayError(flowResult.debugMessage))
        }
    }
}
