package app.billing

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.SkuDetails
import com.xiaomi.billingclient.api.SkuDetailsParams
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.PrefGame

internal object BillingHelper {
    internal var billingClient: BillingClient? = null

    internal fun Pay.consumeXiaomi(purchase: Purchase) {
        BillingHelper.billingClient?.consumeAsync(purchase.purchaseToken) { result: BillingResult?, purchaseToken: String? ->
            onConsumeResponse(purchase, this, result!!, purchaseToken!!)
        }
    }

    internal fun Pay.payByXiaomi(sku: String, accountId: String?) {
        val skuList = listOf(sku)

        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()
        }.build()

        BillingHelper.billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList: MutableList<SkuDetails>? ->
            onSkuDetailsResponse(accountId, this@payByXiaomi, billingResult, skuDetailsList)
        }
    }

    internal fun onSkuDetailsResponse(
        accountId: String?,
        pay: Pay,
        billingResult: BillingResult,
        list: List<SkuDetails>?
    ) {
        Log.d("Pay", "onSkuDetailsResponse")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (list.isNullOrEmpty()) {
                Log.d("Pay", "onSkuDetailsResponse list is empty")
                sendAnalyticEvent("billing_xiaomi_error", "onSkuDetailsResponse list is empty")
            } else {
                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(list.first())
                    .setWebHookUrl(PrefGame.xiaomiWebhookUrl)
                    .setObfuscatedAccountId(accountId)
                    .setObfuscatedProfileId(accountId)
                    .build()

                val result = billingClient?.launchBillingFlow(pay.activity, flowParams)

                Log.d("Pay", "result = ${result?.responseCode}")

                sendAnalyticEvent("billing_xiaomi_result", result?.debugMessage)
            }
        }
    }

    /**
     * Consume Part
     */
    internal fun onConsumeResponse(purchase: Purchase, pay: Pay, result: BillingResult, purchaseToken: String) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            sendAnalyticEvent("billing_xioami_consume_ok", purchase.orderId)
        } else {
            sendAnalyticEvent(
                    "billing_xioami_consume_error", listOf(
                    "result" to result.debugMessage,
                    "orderId" to purchase.orderId
            )
            )

            Handler(Looper.getMainLooper()).postDelayed({
                pay.consumeXiaomi(purchase)
            }, 5000L)
        }
    }

    /**
     * Get Xiaomi purchases if billing client exist
     */
    internal fun Pay.obtainXiaomiPurchases() {
        Log.d("Pay", "obtainXiaomiPurchases()")
        BillingHelper.billingClient?.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, list ->
            onPurchasesQueried(this, billingResult, list)
        }
    }

    /**
     * List all purchases and process it
     */
    internal fun onPurchasesQueried(pay: Pay, billingResult: BillingResult, list: MutableList<Purchase>) {
        Log.d("Pay", "obtainXiaomiPurchases ${billingResult.responseCode} $list")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            list.forEach { purchase ->
                pay.consumeXiaomi(purchase)

                pay.completePurchase(purchase.skus.first(), Transaction().mapTransaction(purchase))
            }
        }
        else{
            sendAnalyticEvent("billing_xiaomi_queryPurchasesAsync_error", billingResult.debugMessage)
        }
    }

}
