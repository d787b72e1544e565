package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

/**
 * Cached translations, kept across restarts together with the locale they were fetched for.
 */
object PrefLocales : KotprefModel() {

    /**
     * The locale the stored translations were fetched for; blank until they arrive.
     */
    var locale: String? by nullableStringPref(null)

    /**
     * The translations response as JSON: one table of texts per language code.
     */
    var translations: String? by nullableStringPref(null)
}
