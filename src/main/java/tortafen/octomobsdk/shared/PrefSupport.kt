/*
 * Persists support, error-redirect and push settings through Kotpref.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefSupport : KotprefModel() {

    /**
     * The Zendesk url.
     */
    var zendeskUrl: String? by nullableStringPref(null)
    var appId: String? by nullableStringPref(null)
    var clientId: String? by nullableStringPref(null)
    /**
     * String sets from stringSetPref start empty and are changed in place.
     */
    val updatedRequestIds by stringSetPref()
    var errorRedirectUrl: String? by nullableStringPref(null)
    val preOrderPopupUrls by stringSetPref()
    var showProceedButton by booleanPref(true)
    var isFullScreen by booleanPref(false)
    var pushToken: String? by nullableStringPref(null)
    /**
     * Stays 0 until a push token time is stored.
     */
    var pushTokenTime by longPref(0L)
}
