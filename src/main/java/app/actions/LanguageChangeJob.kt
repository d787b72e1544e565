package app.actions

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.locales.LangsResponse
import tortafen.octomobsdk.shared.PrefGame

/**
 * Applies a chosen language once the backend switched it: the reply's links and languages are stored
 * too.
 */
internal class LanguageChangeJob(private val langCode: String, private val fragment: ActionsDialogFragment, private val onDone: (() -> Unit)? = null) {

    operator fun invoke(langsResponse: LangsResponse) {
        langsResponse.applyToPrefs()
        PrefGame.lang = langCode
        // Re-running setupButtons reloads every label in the newly stored language.
        fragment.setupButtons()

        TortaFen.instance.tortaFenCallBack?.onLanguageChanged(PrefGame.lang)

        onDone?.invoke()
    }


}
