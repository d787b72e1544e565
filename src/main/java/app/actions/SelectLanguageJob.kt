/*
 * Given to OctoMobApi.withApi as a task: it posts the language code, and AsyncBridge.handle passes
 * the reply to a LanguageChangeJob built with the same fragment and onDone.
 */
package app.actions

import api.ApiClient
import app.ui.AsyncBridge
import tortafen.octomobsdk.network.request.SwitchLangRequest

/**
 * Switches the user's language on the backend; LanguageChangeJob applies the reply.
 */
internal class SelectLanguageJob(
    private val langCode: String,
    private val fragment: ActionsDialogFragment,
    private val onDone: (() -> Unit)? = null
) : (ApiClient) -> Unit {

    override fun invoke(api: ApiClient) {
        val job = LanguageChangeJob(langCode, fragment, onDone)
        AsyncBridge.handle(api.switchLanguage(SwitchLangRequest(langCode)), { job(it) })
    }
}
