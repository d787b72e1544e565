package app.actions

import api.OctoMobApi
import dialog.ConfirmDialog
import tortafen.octomobsdk.TortaFen

/**
 * Accept handler for the restart prompt: closes the prompt, switches the language and restarts the
 * game's activity.
 */
internal class ConfirmLanguageAction(
    private val fragment: ActionsDialogFragment,
    private val langCode: String,
    private val dialog: ConfirmDialog
) : () -> Unit {

    override fun invoke() {
        // The prompt closes at once; the restart waits until the backend reply is applied.
        dialog.dismissDialog()
        OctoMobApi.withApi("https://core.", SelectLanguageJob(langCode, fragment) {
            TortaFen.instance.restartActivity()
        })
    }
}
