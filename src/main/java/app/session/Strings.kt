/*
 * Translates the SDK's texts using tables stored as JSON in PrefLocales. The tables are parsed on
 * first use and cached until that stored text changes.
 */
package app.session

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import tortafen.octomobsdk.network.response.locales.LocalesResponse
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales

/**
 * The SDK's texts in the user's language. The keys are the English texts, so a key without a translation
 * is shown as it is.
 */
object Strings {

    /**
     * This holds the JSON the current tables were built from. Each translate call compares it by
     * value, so parsing runs only when the stored text differs.
     */
    private var loadedJson: String? = null
    private var tables: Map<String, Map<String, String>> = emptyMap()

    fun translate(key: String): String {
        val json = PrefLocales.translations ?: return key
        if (json != loadedJson) {
            tables = parse(json)
            loadedJson = json
        }
        // If the "de" table holds {"Error": "Fehler"}, translate("Error") gives "Fehler". A
        // language with no table returns the key.
        return tables[PrefGame.getLanguage()]?.get(key) ?: key
    }

    private fun parse(json: String): Map<String, Map<String, String>> {
        // Gson returns null for empty JSON text, which leaves no tables.
        val response = Gson().fromJson(json, LocalesResponse::class.java) ?: return emptyMap()
        val type = object : TypeToken<Map<String, String>>() {}.type
        // Only these eight languages are read. A language whose field is null is dropped rather
        // than mapped to an empty table.
        return mapOf(
            "cs" to response.cs, "de" to response.de, "ru" to response.ru, "it" to response.it,
            "fr" to response.fr, "pl" to response.pl, "ro" to response.ro, "es" to response.es
        ).mapNotNull { (lang, table) -> table?.let { lang to Gson().fromJson<Map<String, String>>(it, type) } }.toMap()
    }
}
