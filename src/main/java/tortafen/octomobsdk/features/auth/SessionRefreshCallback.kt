package tortafen.octomobsdk.features.auth

import tortafen.octomobsdk.network.response.auth.AuthDataResponse

/**
 * Saves the game configuration of a session check. A forced check is the one initialize() asks for while no
 * social keys are stored; when the reply brought some, the set-up initialize() skipped runs now.
 */
internal class SessionRefreshCallback(private val auth: Auth, private val force: Boolean) : suspend (AuthDataResponse) -> Unit {
    override suspend fun invoke(response: AuthDataResponse) {
        // Saved first, so the social-key check below sees the keys this reply brought.
        response.saveToPrefs()
        auth.lastCheckTime = System.currentTimeMillis()
        // Cleared even when initialize() follows, so another check may start.
        auth.checkInProgress = false
        if (force && !auth.configured && auth.hasSocialConfig()) {
            auth.initialize()
        }
    }
}
