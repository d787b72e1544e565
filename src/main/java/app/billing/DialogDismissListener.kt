package app.billing

import dialog.ConfirmDialog

/**
 * No on the RuStore install prompt: the prompt closes.
 */
class DialogDismissListener(private val dialog: ConfirmDialog) : () -> Unit {
    /**
     * Only closes the prompt; no payment or error callback is raised.
     */
    override fun invoke() {
        dialog.dismissDialog()
    }
}
