/*
 * Holds the game login response. Its save method writes the fields into the PrefGame and
 * PrefSession stores and triggers the HTML-game check, the push-token update and the inbox refresh
 * on TortaFen.instance. It then reports auth success or failure, and the server change, to an
 * optional callback.
 */
package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName

import java.util.Date

import app.error.PayError

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.updatePushToken
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

internal data class GameDataResponse(

    @SerializedName("sig")
    val sig: String? = null,

    @SerializedName("game_id")
    val gameId: Long = 0L,

    @SerializedName("game_server")
    val gameServer: GameServer? = null,

    @SerializedName("game_user")
    val gameUser: GameUser? = null,

    @SerializedName("session_key")
    val sessionKey: String? = null,

    @SerializedName("is_adult")
    val isAdult: Boolean = true,

    @SerializedName("ts")
    val ts: Int = 0,

    @SerializedName("src")
    val src: String? = null,

    @SerializedName("lang")
    val lang: String? = null
) {

    /**
     * The callback is used only after the stores are written, and a null callback skips only the
     * reporting.
     */
    internal fun save(tortaFenCallBack: TortaFen.TortaFenCallBack?) {
        // A null lang leaves the stored language unchanged.
        if (lang != null) {
            PrefGame.lang = lang
        }

        PrefGame.gameId = gameId.toString()
        PrefSession.isAdult = isAdult
        PrefSession.serverId = gameServer?.id ?: 0
        PrefSession.gameServerExternalId = gameServer?.externalId
        PrefSession.sessionKey = sessionKey
        PrefSession.sig = sig
        PrefSession.heartbeatCount = ts

        PrefSession.gameUserId = gameUser?.id ?: 0
        PrefSession.gameUserGuid = gameUser?.guid ?: 0

        // Login time is stored in whole seconds, so 1700000000123 ms becomes 1700000000.
        PrefSession.loginTime = Date().time / 1000

        PrefGame.htmlUrl = src

        TortaFen.instance.checkIfHTMLGame()
        TortaFen.instance.updatePushToken()
        TortaFen.instance.inbox.refresh()

        // Auth succeeds only with a stored game id and a non-blank server external id
        if ((PrefGame.gameId.toLongOrNull() ?: 0) > 0 && !gameServer?.externalId.isNullOrBlank()) {
            // A missing user or sig reports guid 0 and an empty sig.
            tortaFenCallBack?.onUserAuthSuccess(gameUser?.guid ?: 0, sig ?: "")
        } else {
            tortaFenCallBack?.onUserAuthFailure(PayError("Wrong GameUserID."))
        }
        // This runs after either outcome, with an empty id when no server came back.
        tortaFenCallBack?.onServerChanged(gameServer?.externalId ?: "")
    }
}
