package tortafen.octomobsdk.features.auth

import api.ApiClient
import app.ui.AsyncBridge
import tortafen.octomobsdk.TortaFen

/**
 * Starts the game session of the stored sign-in; the reply is saved, which reports onUserAuthSuccess (or the
 * failure) to callBack. onResult hears whether the session started. Either way the launcher may start again.
 */
internal class SessionStartCall(
    private val callBack: TortaFen.TortaFenCallBack?,
    private val onResult: ((Boolean) -> Unit)?
) : (ApiClient) -> Unit {
    override fun invoke(api: ApiClient) {
        // Both branches clear launchStarted first, so the launcher may start again even if saving
        // or reporting throws.
        AsyncBridge.handle(api.startGameSession(), { gameData ->
            Auth.launchStarted = false
            gameData.save(callBack)
            onResult?.invoke(true)
        }) { error ->
            Auth.launchStarted = false
            // onResult hears the failure before the game's failure callback does.
            onResult?.invoke(false)
            TortaFen.getInstance().onUserAuthFailure(error)
        }
    }
}
