package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import tortafen.octomobsdk.network.response.billing.Pack
import java.util.Locale

/**
 * Game-wide settings: the server configuration, the languages and the store the game is published in.
 */
object PrefGame : KotprefModel() {

    var url: String? by nullableStringPref(null)
    var supportUrl: String? by nullableStringPref(null)
    var useAuthToken4CommunityLinks by booleanPref(true)
    var useAuthToken4SupportLinks by booleanPref(true)

    /**
     * ARGB hex: alpha 0x66 (102 of 255, about 40 %) over black, a translucent backdrop.
     */
    var bgColor by stringPref("#66000000")
    var showBtServer by booleanPref(true)
    var showBtExit by booleanPref(true)
    var showBtAuth by booleanPref(true)
    var showBtCommunity by booleanPref(true)
    var showBtSupport by booleanPref(true)
    var showBtBuy by booleanPref(true)
    var showFloatingButton by booleanPref(false)
    var fbXPercent by intPref(0)
    var fbYPercent by intPref(0)
    var fbWidth by intPref(0)
    var fbHeight by intPref(0)

    val languages by stringSetPref()

    /**
     * The language the user or the game chose; blank until one is chosen.
     */
    var lang by stringPref("")
    var detectedLang by stringPref("")

    /**
     * The chosen language, else the one the server detected, else the device language.
     */
    fun getLanguage(): String = lang.ifBlank { detectedLang.ifBlank { Locale.getDefault().language } }

    /**
     * Always the device's country; unlike the language, no stored or detected value overrides it.
     */
    fun getCountry(): String = Locale.getDefault().country

    var packageName by stringPref("")
    var gameId by stringPref("")
    var isAutoGuestAllowed by booleanPref(true)
    var htmlUrl: String? by nullableStringPref(null)
    var allowBackButtonForWebView by booleanPref(true)
    var forgotPasswordUrl: String? by nullableStringPref(null)
    var agreementUrl: String? by nullableStringPref(null)
    var xiaomiWebhookUrl: String? by nullableStringPref(null)
    var packsJson: String? by nullableStringPref(null)

    /**
     * The packs with the prices the store reported; kept in memory only.
     */
    var payablePacks: List<Pack> = emptyList()

    /**
     * GOOGLE until the game sets a publish type; it decides web versus store payment.
     */
    var publishType by enumValuePref(PublishType.GOOGLE)
}
