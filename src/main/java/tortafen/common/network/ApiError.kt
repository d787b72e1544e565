/*
 * Gson model of a server error whose getLocalizedMessage maps numeric codes to translated
 * user-facing texts, using the English text as the translation key.
 */
package tortafen.common.network

import app.session.Strings
import com.google.gson.annotations.SerializedName

data class ApiError(
    @SerializedName("code") var code: Int? = null,
    @SerializedName("msg") var msg: String = ""
) {
    /**
     * Several codes can share one text, as 1300 and 1001 do. A null or unmapped code, including
     * USER_MERGE_CONFLICT_CODE 1231, yields untranslated "Unexpected error. Code " plus the code,
     * for example "Code null", and msg is never consulted.
     */
    internal fun getLocalizedMessage(): String {
        return when (code) {
            1300, 1001 -> getByLocale("Fill all required fields, please.")
            1201 -> getByLocale("Such account already exists.")
            1202 -> getByLocale("Nickname already in use.")

            1210 -> getByLocale("Password and confirmation are not the same.")
            1211 -> getByLocale("Incorrect password length (6-20 characters).")
            1212 -> getByLocale("Unexpected password characters.")
            1213 -> getByLocale("Invalid email address.")

            1220 -> getByLocale("Oops! Check email address or password.")
            1221 -> getByLocale("Try social networks auth.")
            1222 -> getByLocale("No user with such email.")

            1225 -> getByLocale("Session expired. Please obtain a new link from RaidCall.")
            1226 -> getByLocale("Broken link. Please obtain a new link from RaidCall.")
            1227 -> getByLocale("Platform user already exists.")

            else -> "Unexpected error. Code $code"
        }
    }

    /**
     * Passes the English sentence to Strings.translate as the lookup key.
     */
    private fun getByLocale(key: String): String {
        return Strings.translate(key)
    }

    companion object {
        const val USER_MERGE_CONFLICT_CODE = 1231
    }

}
