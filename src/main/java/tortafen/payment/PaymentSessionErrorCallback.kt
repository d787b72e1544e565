package tortafen.payment

import app.error.ResponseException
import tortafen.octomobsdk.TortaFen

/**
 * The payment session could not be made: the pay window closes and the pay process ends with the error.
 */
internal object PaymentSessionErrorCallback : (ResponseException) -> Unit {
    override fun invoke(error: ResponseException) {
        // Closes the pay window if one is shown, then ends the pay process with the error.
        val pay = TortaFen.getInstance().pay
        (pay.activity.supportFragmentManager.findFragmentByTag(PAY_WINDOW_TAG) as? PaymentDialog)?.dismissDialog()
        pay.onErrorProcess(error.code ?: -1, error)
    }
}
