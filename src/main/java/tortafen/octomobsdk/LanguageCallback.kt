package tortafen.octomobsdk

import api.ApiClient
import app.ui.AsyncBridge
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales

/**
 * Fetches the game's languages and the detected one; the translations for that language are fetched next.
 */
internal class LanguageCallback(private val onDone: (() -> Unit)?) : (ApiClient) -> Unit {

    override fun invoke(api: ApiClient) {
        AsyncBridge.handle(api.fetchLanguages(), { response ->
            response.applyToPrefs()
            // Read after the prefs are updated, so it is the newly detected language.
            PrefLocales.locale = PrefGame.getLanguage()
            // Marks the translations as stale so they are fetched for this locale.
            PrefAnalytics.localesLoaded = false
            onDone?.invoke()
        })
    }
}
