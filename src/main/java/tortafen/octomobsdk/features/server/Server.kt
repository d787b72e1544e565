/*
 * Lets the host app switch game server, either by showing a picker dialog or by starting a switch
 * task for a given id. registerServerModule must run first to store the activity; until it does,
 * changeServer returns silently, and it also returns early while no session is active. After an
 * internet check, a when picks the path: no connection reports a PayError through
 * TortaFen.instance, no id shows ServerDialogFragment, an Int id runs SwitchServerTask, and a
 * non-blank String id runs SwitchServerExternalTask through OctoMobApi.withApi.
 */
package tortafen.octomobsdk.features.server

import android.util.Log
import androidx.fragment.app.FragmentActivity
import api.OctoMobApi
import app.error.PayError
import app.server.dialog.ServerDialogFragment
import app.session.DialogUtils
import app.session.checkInternet
import app.session.SessionChecker
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.bringMainActivityToFront
import server.SwitchServerExternalTask
import server.SwitchServerTask

class Server(internal val callBack: TortaFen.TortaFenCallBack?) {
    private val TAG = "TortaFen.Server"
    private lateinit var activity: FragmentActivity

    /**
     * Public entry that takes only the external String id, so a call with no argument or with a
     * blank string opens the picker dialog.
     */
    fun changeServer(serverId: String? = null) {
        changeServer(externalServerId = serverId)
    }

    /**
     * When both ids are given, the Int wins because its branch is checked first; for example,
     * serverId 3 with externalServerId "x" runs SwitchServerTask. A blank external id counts as
     * missing.
     */
    internal fun changeServer(serverId: Int? = null, externalServerId: String? = null) {
        if (!this::activity.isInitialized) {
            return
        }
        if (!SessionChecker.isSessionActive()) {
            Log.e(TAG, "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }
        checkInternet {
            when {
                !it -> {
                    Log.w(TAG, "Internet connection required")
                    TortaFen.instance.onServerChangeError(PayError(errorMsg = "Internet connection required."))
                }
                serverId == null && externalServerId.isNullOrBlank() -> {
                    val serverListener = ServerDialogListener(this@Server)
                    // Open SDK dialogs are dismissed and the main activity is brought forward, so
                    // the picker appears on top.
                    DialogUtils.dismissAll(activity)
                    TortaFen.instance.bringMainActivityToFront()
                    try {
                        val dialog = ServerDialogFragment()
                        dialog.serverListener = serverListener
                        val transaction = activity.supportFragmentManager.beginTransaction()
                        transaction.add(dialog, "Server")
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, and the dialog may then be lost on restore.
                        transaction.commitAllowingStateLoss()
                    } catch (e: IllegalStateException) {
                        // The dialog is not shown when the fragment manager rejects the transaction.
                    }
                }
                serverId != null -> {
                    val task = SwitchServerTask(
                        serverId,
                        this@Server
                    )
                    OctoMobApi.withApi("https://core.", task)
                }
                !externalServerId.isNullOrBlank() -> {
                    val task = SwitchServerExternalTask(
                        externalServerId,
                        this@Server
                    )
                    OctoMobApi.withApi("https://core.", task)
                }
            }
        }
    }

    internal fun registerServerModule(activity: FragmentActivity) {
        this.activity = activity
    }
}
