package app.billing

import app.session.DialogUtils
import dialog.ConfirmDialog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.features.billing.Pay

/**
 * Yes on the RuStore install prompt: the RuStore site opens, where the app is installed, and the prompt closes.
 */
class PayDialogClickListener(private val pay: Pay, private val dialog: ConfirmDialog) : () -> Unit {
    override fun invoke() {
        // Opens the site from the url in the string resource first, then closes the prompt.
        DialogUtils.openUrl(pay.activity, pay.activity.getString(R.string.billing_rustore_url))
        dialog.dismissDialog()
    }
}
