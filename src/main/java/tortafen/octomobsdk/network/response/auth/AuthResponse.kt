/*
 * Holds the tokens from an authentication reply, and saveSession copies them into the session and
 * user preference stores.
 */
package tortafen.octomobsdk.network.response.auth

import android.util.Log
import com.google.gson.annotations.SerializedName
import java.util.Date
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.network.response.auth.inbox.InboxAuthData
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

internal data class AuthResponse(
    @SerializedName("auth_token")
    val authToken: String? = null,
    @SerializedName("exp")
    val exp: Long = 0,
    @SerializedName("refresh_token")
    val refreshToken: String? = null,
    @SerializedName("unique_user_id")
    val uniqueUserId: String? = null,
    @SerializedName("inbox")
    val inbox: InboxAuthData? = null,
) {

    fun saveSession() {
        if (TortaFen.instance.isDebugMode()) {
            // A present token prints as *** and an absent one as null, so the token value never
            // reaches the log.
            Log.v("AUTH", "authToken=${authToken?.let { "***" }}")
        }
        PrefSession.token = authToken
        PrefSession.expiresAt = exp
        PrefSession.refreshToken = refreshToken
        // Unlike the other fields, a missing user id keeps the stored client id instead of
        // clearing it.
        uniqueUserId?.let { PrefUser.internalClientId = it }
        // stored in seconds
        PrefSession.savedAt = Date().time / 1000
        PrefSession.inboxToken = inbox?.token
    }
}
