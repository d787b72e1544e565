package server

import app.error.ResponseException
import tortafen.octomobsdk.TortaFen

/**
 * Stateless handler that forwards a failed server change to the shared TortaFen instance.
 */
object ServerChangeErrorHandler : (ResponseException) -> Unit {
    override fun invoke(error: ResponseException) {
        // Resolves the singleton at call time, so TortaFen must be initialised before any error
        // arrives.
        TortaFen.getInstance().onServerChangeError(error)
    }
}
