package app.actions

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.locales.LangsResponse
import tortafen.octomobsdk.shared.PrefGame

/**
 * Applies a chosen language once the language list has been fetched; the response itself is not
 * read.
 */
internal class LanguageChangeJob(private val langCode: String, private val binding: ActionsDialogFragment, private val onDone: (() -> Unit)? = null) {

    operator fun invoke(langsResponse: LangsResponse) {
        PrefGame.lang = langCode
        // Re-running setupButtons reloads every label in the newly stored language.
        binding.setupButtons()

        TortaFen.instance.tortaFenCallBack?.onLanguageChanged(PrefGame.lang)

        onDone?.invoke()
    }


}
