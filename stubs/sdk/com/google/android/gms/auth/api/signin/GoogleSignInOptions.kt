// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth, not in the build).
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    internal val games: Boolean,
    val idTokenClientId: String?,
    val serverClientId: String?,
    val email: Boolean
) {

    class Builder(options: GoogleSignInOptions) {
        private var games = options.games
        private var idTokenClientId = options.idTokenClientId
        private var serverClientId = options.serverClientId
        private var email = options.email

        /**
         * Unlike the real Builder, which throws when given two different server client IDs, this
         * stub stores both without any check.
         */
        fun requestIdToken(serverClientId: String) = apply { idTokenClientId = serverClientId }
        fun requestServerAuthCode(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun requestEmail() = apply { email = true }
        fun build() = GoogleSignInOptions(games, idTokenClientId, serverClientId, email)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false, null, null, false)

        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions(true, null, null, false)
    }
}
