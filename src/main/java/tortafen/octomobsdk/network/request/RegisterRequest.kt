/*
 * Gson body for an email registration. Its fields are private, so only serialization reads them.
 * The locale defaults to language_country from PrefGame, read when the object is created.
 */
package tortafen.octomobsdk.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class RegisterRequest(
    @SerializedName("password") private val password: String? = null,
    @SerializedName("email") private val email: String? = null,
    @SerializedName("force") private val force: Boolean? = false,
    @SerializedName("locale") private val locale: String? = "${PrefGame.getLanguage()}_${PrefGame.getCountry()}"
)
