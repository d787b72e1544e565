package tortafen.octomobsdk.features.auth

import api.ApiClient
import app.ui.AsyncBridge
import tortafen.octomobsdk.TortaFen

/**
 * Starts the game session of the stored sign-in; the reply is saved, which reports onUserAuthSuccess (or the
 * failure) to callBack. function hears whether the session started. Either way the launcher may start again.
 */
internal class SessionStartCall(
    private val callBack: TortaFen.TortaFenCallBack?,
    private val function: ((Boolean) -> Unit)?
) : (ApiClient) -> Unit {
    override fun invoke(api: ApiClient) {
        AsyncBridge.handle(api.startGameSession(), { gameData ->
            Auth.launchStarted = false
            gameData.save(callBack)
            function?.invoke(true)
        }) { error ->
            Auth.launchStarted = false
            function?.invoke(false)
            TortaFen.getInstance().onUserAuthFailure(error)
        }
    }
}
