package tortafen.octomobsdk.network.response.auth

import dialog.ConfirmDialog

/**
 * The user declined the update. An optional update just closes the dialog; without a critical update the
 * installed build may not run, so the game closes.
 */
internal class UpdateDialogCallback(private val isCritical: Boolean, private val dialog: ConfirmDialog) : () -> Unit {
    override fun invoke() {
        // Read before dismissing, since a dismissed dialog may no longer hold its activity.
        val activity = dialog.activity
        dialog.dismissDialog()
        if (isCritical) activity?.finishAffinity()
    }
}
