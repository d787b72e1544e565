/*
 * Gson body carrying only a locale, built as language_country from PrefGame at construction.
 */
package tortafen.octomobsdk.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class SendLangRequest(
    @SerializedName("locale") private val locale: String = "${PrefGame.getLanguage()}_${PrefGame.getCountry()}"
)
