/*
 * Persists the session values in SharedPreferences through Kotpref, so they outlive a restart.
 * Callbacks such as SendLanguageCallback write fields like loginState directly.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref

/**
 * The signed-in account and its game session.
 */
object PrefSession : KotprefModel() {

    /**
     * Bearer token for backend calls such as createPaymentSession. hasAuthSession tests only this
     * field, not expiresAt.
     */
    var token: String? by nullableStringPref(null)
    var expiresAt by longPref(0L)
    var refreshToken: String? by nullableStringPref(null)
    var savedAt by longPref(0L)
    var inboxToken: String? by nullableStringPref(null)
    var inboxUrl: String? by nullableStringPref(null)
    var enableLoginCallback by booleanPref(false)
    var isAdult by booleanPref(true)
    var serverId by longPref(0L)
    var gameServerExternalId: String? by nullableStringPref(null)
    var sessionKey: String? by nullableStringPref(null)
    var sig: String? by nullableStringPref(null)
    var heartbeatCount by intPref(0)
    var gameUserId by longPref(0L)
    var gameUserGuid by longPref(0L)
    var loginTime by longPref(0L)
    /**
     * Stays NONE until a sign-in sets it.
     */
    var loginState by enumValuePref(LoginState.NONE)
    var sessionCookie: String? by nullableStringPref(null)
    var sessionSecret: String? by nullableStringPref(null)

    /**
     * A blank token counts as no session, the same as null.
     */
    val hasAuthSession get() = !token.isNullOrBlank()
}
