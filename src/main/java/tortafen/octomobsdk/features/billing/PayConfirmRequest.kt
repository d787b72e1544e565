package tortafen.octomobsdk.features.billing

import api.ApiClient
import app.ui.AsyncBridge
import billing.TransactionInitCallback
import tortafen.octomobsdk.network.request.billing.BillingOptions
import tortafen.octomobsdk.network.request.billing.BillingSessionRequest
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import tortafen.payment.PAY_WINDOW_TAG
import tortafen.payment.PaymentDialog

/**
 * Starts a purchase pay() accepted. Web payments, and a purchase without a sku, open the pay window (PaymentDialog),
 * where the user picks and pays a pack. A store purchase of a sku asks the backend for the sku's pack with a
 * payment session and makes the transaction for it.
 */
internal class PayConfirmRequest(
    private val transit: BillingTransitData?,
    private val sku: String?,
    private val pay: Pay
) : (ApiClient) -> Unit {

    override fun invoke(api: ApiClient) {
        // Without a sku there is no pack to ask the backend for, so the user picks one in the
        // window.
        if (sku == null || isWebPayment()) {
            openPayWindow()
            return
        }
        AsyncBridge.handle(
            api.createPaymentSession(
                data = BillingSessionRequest(options = BillingOptions(transit?.data, sku)),
                bearer = PrefSession.token
            ),
            { session ->
                TransactionInitCallback(pay, session.selectedPack?.id ?: 0, session.id ?: "", sku, SKU_TYPE, null)(api)
            },
            { error -> pay.onErrorProcess(error.code ?: -1, error) }
        )
    }

    private fun openPayWindow() {
        // The pay window makes the transaction once the user picks a pack there.
        pay.isProcessTransaction = false
        val dialog = PaymentDialog().apply {
            transitData = transit
            paymentOption = sku
        }
        // commitAllowingStateLoss opens the window even after the activity saved its state; it is
        // then lost on restore.
        pay.activity.supportFragmentManager.beginTransaction()
            .add(dialog, PAY_WINDOW_TAG)
            .commitAllowingStateLoss()
    }

    companion object {
        private const val SKU_TYPE = "consumable"

        /**
         * True for STANDALONE or APPBAZAR publishing, or whenever PrefUser.useNativePayments is
         * set.
         */
        fun isWebPayment() = PrefGame.publishType == PublishType.STANDALONE ||
                PrefGame.publishType == PublishType.APPBAZAR || PrefUser.useNativePayments
    }
}
