package app.billing

import app.billing.BillingHelper.consumeXiaomi
import app.error.PayError
import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.PurchasesUpdatedListener
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction

class PurchaseUpdateListener(val pay : Pay) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(result: BillingResult?, list: List<Purchase?>?) {
        when (result?.responseCode) {
            BillingResponseCode.OK ->  {
                if (list.isNullOrEmpty()) {
                    sendAnalyticEvent("billing_xiaomi_purchases_is_empty")
                }

                list?.forEach { purchase ->
                    if (purchase != null){
                        pay.consumeXiaomi(purchase)
                        pay.completePurchase(purchase.skus.first(), Transaction().mapTransaction(purchase))
                    } else{
                        sendAnalyticEvent("billing_xiaomi_purchase_null")
                    }
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                sendAnalyticEvent("billing_xiaomi_usercanceled", result!!.debugMessage)
                pay.isProcess = false
                pay.isProcessTransaction = false
            }
            BillingResponseCode.PAYMENT_SHOW_DIALOG -> {
                // This response code is ignored
            }
            else -> {
                pay.onErrorProcess(result?.responseCode ?: -1, PayError(result?.debugMessage))
            }
        }
    }
}
