package tortafen.octomobsdk.features.auth

import android.util.Log
import app.error.ResponseException

/**
 * A failed session check runs in the background: it is only logged, and the next check may run.
 */
internal class SessionRefreshErrorCallback(private val auth: Auth) : (ResponseException) -> Unit {
    override fun invoke(error: ResponseException) {
        // Cleared before logging, so a failed check never blocks the next one.
        auth.checkInProgress = false
        Log.w("TortaFen.Auth", "Session check failed: ${error.message}")
    }
}
