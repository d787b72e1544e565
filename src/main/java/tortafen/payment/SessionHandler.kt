package tortafen.payment

import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.billing.BillingSessionResponse
import tortafen.octomobsdk.ui.pay.BillingWebView

/**
 * Shows the payment session's page in the pay window. A pack picked on the page (a buy:// link) starts its
 * transaction, with the session id as payload.
 */
internal class SessionHandler(private val dialog: PaymentDialog) : suspend (BillingSessionResponse) -> Unit {

    override suspend fun invoke(session: BillingSessionResponse) {
        // Without a session id there is nothing to load, and the window keeps loading.
        val id = session.id ?: return
        dialog.sessionId = id
        // The view is gone if the window closed meanwhile; then nothing is shown.
        val webView = dialog.view?.findViewById<BillingWebView>(R.id.payWebView) ?: return
        webView.parent = dialog
        webView.onSkuSelected = { name, pkg, type ->
            TortaFen.getInstance().pay.initBillingTransaction(name, pkg, type, id)
        }
        webView.loadUrl(dialog.buildPaymentUrl(id))
        // Loading ends once the page load has started, not when the page finishes.
        dialog.setLoading(false)
    }
}
