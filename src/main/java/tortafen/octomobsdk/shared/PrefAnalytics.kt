package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefAnalytics : KotprefModel() {

    var debugMode by booleanPref(false)
    var analyticsEnabled by booleanPref(false)
    var appInstanceId by stringPref("")
    var localesLoaded by booleanPref(false)

    /**
     * Purchases whose ping the backend has not confirmed yet, as "token" + TRANS_DELIMITER + "transaction id".
     */
    val pendingPurchases by stringSetPref()
    /**
     * A persisted string set; a token added twice is kept only once.
     */
    val consumedTokens by stringSetPref()
}
