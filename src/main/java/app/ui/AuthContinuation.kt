/*
 * Reacts to a successful auth response by saving its session and starting the SDK session with the
 * shared callback.
 */
package app.ui

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse

internal val AuthContinuation: suspend (AuthResponse) -> Unit = { response ->
    response.saveSession()
    Auth.AuthLauncher.startSession(TortaFen.getInstance().tortaFenCallBack)
}
