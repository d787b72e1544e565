/*
 * Turns one Huawei in-app purchase into calls on Pay. A success is consumed and handed to
 * completePurchase as a Transaction, a cancel is also logged as an analytics event, and every
 * other return code goes to onErrorProcess with Huawei's message. buy and onActivityResult both
 * take their IAP client from pay.activity.
 */
package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.util.Log
import api.OctoMobApi
import app.error.PayError
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.PurchaseIntentReq
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData

/**
 * Purchases through Huawei IAP. The backend's transaction comes first (PayConfirmRequest), then Huawei's payment
 * screen, whose result returns through the activity's onActivityResult.
 */
internal object HuaweiPayment {

    /**
     * Request code for startResolutionForResult. onActivityResult ignores every other code, so
     * this value must not clash with the host activity's own request codes.
     */
    private const val REQUEST_PAY = 6666

    /**
     * Runs PayConfirmRequest against the core API with the SDK's current Pay; that request decides
     * between the pay window and a store purchase of the sku.
     */
    fun startPurchase(sku: String, transit: BillingTransitData?) {
        val pay = TortaFen.getInstance().pay
        OctoMobApi.withApi("https://core.", PayConfirmRequest(transit, sku, pay))
    }

    /**
     * Opens Huawei's payment screen; the transaction id travels as the developer payload.
     */
    fun buy(pay: Pay, sku: String, transactionId: Long) {
        // The payload carries the transaction id as decimal text, and
        // mapTransaction(InAppPurchaseData) gives it back as developerPayload. The consumable type
        // lets the same sku be bought again once it is consumed.
        val request = PurchaseIntentReq().apply {
            productId = sku
            setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE)
            developerPayload = transactionId.toString()
        }
        // A failure to create the intent is reported with code -1, because no Huawei return code
        // exists yet.
        Iap.getIapClient(pay.activity).createPurchaseIntent(request)
            .addOnSuccessListener { result -> result.status.startResolutionForResult(pay.activity, REQUEST_PAY) }
            .addOnFailureListener { error -> pay.onErrorProcess(-1, error) }
    }

    fun onActivityResult(pay: Pay, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes belong to the host activity and are left alone.
        if (requestCode != REQUEST_PAY) return
        val client = Iap.getIapClient(pay.activity)
        val info = client.parsePurchaseResultInfoFromIntent(data)
        Log.d("Pay", "Huawei payment result ${info.returnCode} (activity result $resultCode)")
        // Huawei's returnCode picks the outcome; the activity resultCode is only logged.
        when (info.returnCode) {
            OrderStatusCode.ORDER_STATE_SUCCESS -> {
                val purchase = InAppPurchaseData(info.inAppPurchaseData)
                // Consumption is requested without listeners, and the purchase is handed on at
                // once.
                client.consumeOwnedPurchase(ConsumeOwnedPurchaseReq().apply { setPurchaseToken(purchase.purchaseToken) })
                pay.completePurchase(purchase.productId, Transaction().mapTransaction(purchase))
            }
            OrderStatusCode.ORDER_STATE_CANCEL -> {
                // The cancel is sent as an analytics event before the error reaches Pay.
                sendAnalyticEvent("huawei_billing_cancelled", info.errMsg)
                pay.onErrorProcess(info.returnCode, PayError("User was cancel the payment."))
            }
            else -> pay.onErrorProcess(info.returnCode, PayError(info.errMsg))
        }
    }
}
