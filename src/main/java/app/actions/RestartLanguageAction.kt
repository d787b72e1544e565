/*
 * Declining the restart prompt rebuilds the language spinner, then dismisses the prompt.
 */
package app.actions

import dialog.ConfirmDialog

internal class RestartLanguageAction(private val fragment: ActionsDialogFragment, private val dialog: ConfirmDialog) : () -> Unit {
    override fun invoke() {
        fragment.setupLanguageSpinner()
        dialog.dismissDialog()
    }

}
