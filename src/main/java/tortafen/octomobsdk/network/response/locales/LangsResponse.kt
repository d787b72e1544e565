/*
 * Gson model of the language lookup reply; applyToPrefs copies its two links, the detected
 * language and the language list into PrefGame.
 */
package tortafen.octomobsdk.network.response.locales

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame
import java.util.Locale

data class LangsResponse(
    @SerializedName("urls")
    val urls: Urls? = null,
    @SerializedName("available_langs")
    val availableLangs: List<String>? = null,
    @SerializedName("detected_lang")
    val detectedLang: String? = null,
) {
    fun applyToPrefs() {
        // A missing urls block, or a missing link object, assigns null to that link.
        PrefGame.url = urls?.community?.url
        PrefGame.supportUrl = urls?.support?.url
        // Without detected_lang, the device locale's language code is stored.
        PrefGame.detectedLang = detectedLang ?: Locale.getDefault().language
        PrefGame.languages.addAll(availableLangs.orEmpty())
    }
}
