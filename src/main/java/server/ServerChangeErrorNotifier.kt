package server

import app.error.ResponseException
import tortafen.octomobsdk.TortaFen

/**
 * Stateless notifier that forwards a failed server change to the shared TortaFen instance.
 */
object ServerChangeErrorNotifier : (ResponseException) -> Unit {
    override fun invoke(error: ResponseException) {
        // Resolves the singleton at call time, so TortaFen must be initialised before any error
        // arrives.
        TortaFen.getInstance().onServerChangeError(error)
    }
}
