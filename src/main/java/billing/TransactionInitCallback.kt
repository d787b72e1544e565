package billing

import api.ApiClient
import app.billing.BillingHelper.payByXiaomi
import app.billing.lookUpProduct
import app.billing.payBySamsung
import app.error.PayError
import app.ui.AsyncBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.HuaweiPayment
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.PayConfirmRequest
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.network.request.billing.BillingTransactionRequest
import tortafen.octomobsdk.network.request.billing.BillingTransactionResponse
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType
import tortafen.payment.PAY_WINDOW_TAG
import tortafen.payment.PaymentDialog
import ui.PayFragment

/**
 * Makes the backend transaction for a pack, then has the store pay it with the transaction id as payload. A web
 * payment is already paid on the pay window's page: the backend credits its transaction at once, so the purchase
 * completes here.
 *
 * packId is the pack picked, skuType the pack's type from the pay window, payload the payment session id.
 */
internal class TransactionInitCallback(
    private val pay: Pay,
    private val packId: Int,
    private val payload: String,
    private val sku: String,
    private val skuType: String,
    private val payFragment: PayFragment?
) : (ApiClient) -> Unit {

    /**
     * The flag is set before the request goes out and stays set whatever the outcome.
     */
    override fun invoke(api: ApiClient) {
        pay.isProcessTransaction = true
        AsyncBridge.handle(api.createTransaction(BillingTransactionRequest(packId)), { onCreated(it) }) { error ->
            payFragment?.showProgress(false)
            // -1 stands for an error without a code.
            pay.onErrorProcess(error.code ?: -1, error)
        }
    }

    private fun onCreated(response: BillingTransactionResponse) {
        // The pay window closes before any store flow opens over it.
        payFragment?.showProgress(false)
        (pay.activity.supportFragmentManager.findFragmentByTag(PAY_WINDOW_TAG) as? PaymentDialog)?.dismissDialog()
        val transactionId = response.id
        // Without a transaction id no store flow starts, and the purchase ends as an error.
        if (transactionId == null) {
            pay.onErrorProcess(-1, PayError("No transaction for pack $packId"))
            return
        }
        sendAnalyticEvent(
            "billing_transaction_created",
            mapOf("sku" to sku, "packId" to packId, "type" to skuType, "transactionId" to transactionId, "payload" to payload)
        )
        // The id is stored on pay before the store flow starts.
        pay.currentTransactionId = transactionId
        // A web payment skips the store. The purchase completes from the backend's reply.
        if (PayConfirmRequest.isWebPayment()) {
            pay.completePurchase(sku, Transaction().mapTransaction(response, sku))
            return
        }
        when (PrefGame.publishType) {
            PublishType.GOOGLE -> pay.startPurchaseQuery(sku, transactionId)
            PublishType.XIAOMI -> pay.payByXiaomi(sku, transactionId.toString())
            // RuStore's product lookup runs on the IO dispatcher, off the main thread.
            PublishType.RUSTORE -> GlobalScope.launch(Dispatchers.IO) { pay.lookUpProduct(sku, transactionId.toString()) }
            PublishType.SAMSUNG -> pay.payBySamsung(sku, transactionId.toString())
            PublishType.HUAWEI -> HuaweiPayment.buy(pay, sku, transactionId)
            else -> pay.stopProcess()
        }
    }
}
