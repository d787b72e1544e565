/*
 * Opens a payment window. It logs shop_open on creation and shop_close on destroy. Once the view
 * exists, it shows the progress bar and asks the API to create a payment session from transitData
 * and paymentOption, using the stored session token. AsyncBridge routes the reply to a
 * SessionHandler given this fragment, or to PaymentSessionErrorCallback. Dismissing the window
 * clears the pay process flag.
 */
package tortafen.payment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import api.OctoMobApi
import dialog.BaseDialogFragment
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingOptions
import tortafen.octomobsdk.network.request.billing.BillingSessionRequest
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefSession
import app.ui.AsyncBridge
import app.ui.visibility

internal class PaymentDialog : BaseDialogFragment() {

    var sessionId: String? = null
    /**
     * The result callback receives a status text, a numeric status code, a transaction id and an
     * optional message.
     */
    var onResult: ((status: String, statusCode: Int, transactionId: String, message: String?) -> Unit)? = null
    var transitData: BillingTransitData? = null
    var paymentOption: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_pay, container, false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendAnalyticEvent("shop_open", null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closing the pay window ends the pay process; a purchase under way goes on.
        TortaFen.getInstance().pay.isProcess = false
    }

    override fun onDestroy() {
        sendAnalyticEvent("shop_close", null)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.findViewById<ProgressBar>(R.id.pb).visibility()
        OctoMobApi.withApi("https://core.") { api ->
            val token = PrefSession.token
            // If transitData is null, the options carry a null data value next to paymentOption.
            BillingSessionRequest(
                options = BillingOptions(transitData?.data, paymentOption)
            ).run {
                AsyncBridge.handle(
                    api.createPaymentSession(data = this, bearer = token),
                    SessionHandler(this@PaymentDialog),
                    PaymentSessionErrorCallback
                )
            }
        }
    }

    fun setLoading(state: Boolean) {
        // The !! throws NullPointerException once the view is gone, so this may only be called
        // while the view exists.
        view?.findViewById<ProgressBar>(R.id.pb)!!.visibility(state)
    }

    /**
     * Builds the URL from the core prefix, baseUrl and /payment-sessions/<id>/window, so id abc
     * ends in /payment-sessions/abc/window.
     */
    fun buildPaymentUrl(id: String): String = buildString {
        append("https://core.")
        append(TortaFen.getInstance().baseUrl)
        append("/payment-sessions/")
        append(id)
        append("/window")
    }

    companion object

}

/**
 * The tag the pay window is shown under.
 */
internal const val PAY_WINDOW_TAG = "Payment"
