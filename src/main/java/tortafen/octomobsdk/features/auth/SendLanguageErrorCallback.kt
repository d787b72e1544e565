package tortafen.octomobsdk.features.auth

import app.error.ResponseException
import tortafen.octomobsdk.TortaFen

/**
 * The guest account could not be made; the user and the game hear why.
 */
internal class SendLanguageErrorCallback private constructor() : (ResponseException) -> Unit {
    override fun invoke(error: ResponseException) {
        TortaFen.getInstance().onUserAuthFailure(error)
    }

    /**
     * The callback holds no state, so one shared instance serves every failed guest sign-up.
     */
    companion object {
        @JvmField
        val instance = SendLanguageErrorCallback()
    }
}
