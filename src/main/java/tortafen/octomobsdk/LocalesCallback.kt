/*
 * Saves the response as JSON, marks locales as loaded and clears localesUpdating before any
 * callback runs.
 */
package tortafen.octomobsdk

import com.google.gson.Gson
import tortafen.octomobsdk.network.response.locales.LocalesResponse
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefLocales

/**
 * Stores the fetched translations, then runs the caller's onDone and every onDone queued meanwhile.
 */
internal class LocalesCallback(
    private val onDone: (() -> Unit)?,
    private val tortaFen: TortaFen
) : suspend (LocalesResponse) -> Unit {

    override suspend fun invoke(response: LocalesResponse) {
        PrefLocales.translations = Gson().toJson(response)
        PrefAnalytics.localesLoaded = true
        tortaFen.localesUpdating = false
        onDone?.invoke()
        // Copying and then clearing lets a callback queue a new onDone without changing the list
        // being walked. Such entries wait for the next update, and null entries are skipped.
        val queued = ArrayList(tortaFen.localesOnDones)
        tortaFen.localesOnDones.clear()
        queued.forEach { it?.invoke() }
    }
}
