package inbox

import android.os.Handler
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.session.DialogUtils
import dialog.DismissableDialog
import com.tortafen.inbox.getPlatform
import com.tortafen.inbox.tools.toJSON
import com.tortafen.inbox.ws.Inbox
import com.tortafen.inbox.ws.InboxMessage
import com.tortafen.inbox.ws.InboxSocket
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefSession

class InboxManager {

    internal var activity: FragmentActivity? = null

    private var socket: InboxSocket? = null
    private var cleanStart = true

    init {
        connect()
    }

    internal fun attach(activity: FragmentActivity) {
        this.activity = activity

        Log.wtf("Inbox", "Platform=${getPlatform().name}")
    }

    internal fun connect() {
        val activity = this.activity ?: return

        val accessToken = PrefSession.token

        if (accessToken.isNullOrBlank() || PrefSession.gameUserId == 0L) {
            return
        }

        val endpoint = PrefSession.inboxUrl

        if (endpoint.isNullOrBlank()) {
            return
        }

        socket?.disconnect()

        socket = Inbox.initInbox(
            activity,
            accessToken,
            endpoint,
            PrefSession.gameUserId
        )

        socket?.setStateListener(stateListener)
        socket?.setMessageListener(messageListener)

        Inbox.setOnShowInbox { url, needDelay, time ->
            this.activity?.runOnUiThread {
                showInbox(url, needDelay, time)
            }
        }
        socket?.connect()
    }

    /**
     * Connects again with the session just stored, since a new session brings a new token.
     */
    internal fun refresh() {
        connect()
    }

    internal fun showInbox(url: String, needDelay: Boolean, time: Long) {
        val dialogInstance = activity?.supportFragmentManager?.findFragmentByTag("Inbox")

        if (dialogInstance is DismissableDialog) {
            if (needDelay) dialogInstance.needDelay = true
            return
        }

        Handler().postDelayed({
            showInboxUrl(url, needDelay)
        }, time)
    }

    private fun showInboxUrl(url: String, isContinuous: Boolean) {
        activity?.let {
            DialogUtils.showInboxDialog(it, url, isContinuous)
        }
    }

    private fun applyState(state: InboxSocket.State) {
        Log.d("Inbox", "New state: ${state.name}")

        if (state == InboxSocket.State.CONNECTED) {
            "{\"isCleanStart\" : ${cleanStart}}".let {
                Log.wtf("Inbox", it)

                socket?.send(it)

                cleanStart = false
            }
        }
    }

    private fun applyMessage(message: InboxMessage?) {
        message?.let {
            message.inboxUrl?.let { url ->
                if (url.isNotBlank()) {
                    PrefInbox.inboxUrl = url
                }
            }

            message.payload?.count?.let {
                PrefInbox.inboxUnreadCount = it.toInt()
            }

            message.payload?.countUnread?.let {
                PrefInbox.inboxUnreadCount = it.toInt()
            }

            message.countUnread?.let {
                PrefInbox.inboxUnreadCount = it.toInt()
            }

            message.payload?.delta?.let {
                PrefInbox.inboxUnreadCount += it.toInt()
            }
        }
    }

    internal fun disconnect() {
        socket?.disconnect()

        Log.wtf("Inbox", "Disconnect")
    }

    internal fun reconnectIfNeeded() {
        if (socket != null && socket?.currentState != InboxSocket.State.CLOSED) {
            return
        }

        connect()
    }

    private val stateListener: (InboxSocket.State) -> Unit = { state: InboxSocket.State ->
        activity?.runOnUiThread {
            applyState(state)
        }
    }

    private val messageListener: (InboxMessage?) -> Unit = { message: InboxMessage? ->
        Log.d("Inbox","New message: ${message.toJSON()}")

        activity?.runOnUiThread {
            applyMessage(message)
        }
    }
}
