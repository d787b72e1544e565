package tortafen.authsocial.intenal.oauth

/**
 * The access token of the last OAuth log in (Twitch).
 */
object AccessTokenProvider {
    /**
     * Null until an OAuth log in stores a token; it lives only in memory for the process.
     */
    var accessToken: String? = null
}
