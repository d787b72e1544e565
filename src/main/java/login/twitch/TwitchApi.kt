package login.twitch

/**
 * The game's Twitch app registration and Twitch's addresses, as TwitchLogin reads them.
 */
class TwitchApi {
    /**
     * Read from Config on every access, so later changes to Config apply to the next log in.
     */
    val client_id: String get() = Config.clientId
    val clientSecret: String get() = Config.clientSecret
    val redirect_uri: String get() = Config.redirectUri

    /**
     * A path is appended straight to idUrl, so idUrl must not end in "/".
     */
    val authorizeUrl: String get() = "${Config.idUrl}/oauth2/authorize"
    val tokenUrl: String get() = "${Config.idUrl}/oauth2/token"
    val usersUrl: String get() = "${Config.apiUrl}/helix/users"

    /**
     * Set by the game before a Twitch log in (the values of its Twitch app). The urls are Twitch's; tests and
     * the example point them at the backend stand-in.
     */
    object Config {
        @JvmStatic var clientId: String = ""
        @JvmStatic var clientSecret: String = ""
        @JvmStatic var redirectUri: String = ""
        @JvmStatic var idUrl: String = "https://id.twitch.tv"
        @JvmStatic var apiUrl: String = "https://api.twitch.tv"
    }
}
