/*
 * Each connect call opens a new OkHttp WebSocket and turns its callbacks into State changes and
 * parsed InboxMessage values. Every connect creates a fresh SocketListener and stores it as
 * activeListener. Each callback first checks its own identity against activeListener. disconnect
 * clears both the socket and activeListener before closing, so send returns false at once.
 */
package com.tortafen.inbox.ws

import android.util.Log
import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The inbox WebSocket of one user. Listeners are called on the socket's thread; a socket that was
 * disconnected or replaced reports nothing more.
 */
class InboxSocket internal constructor(private val client: OkHttpClient, private val url: HttpUrl) {

    enum class State {
        CONNECTING,
        CONNECTED,
        CLOSING,
        CLOSED
    }

    /**
     * Volatile because OkHttp callbacks write it on the socket's thread while callers may read it
     * on another thread.
     */
    @Volatile
    var currentState: State = State.CLOSED
        private set

    @Volatile
    private var webSocket: WebSocket? = null
    @Volatile
    private var activeListener: SocketListener? = null
    /**
     * Both listeners are read on the socket's thread at every event, so replacing one only affects
     * later events.
     */
    private var stateListener: ((State) -> Unit)? = null
    private var messageListener: ((InboxMessage?) -> Unit)? = null

    fun setStateListener(listener: (State) -> Unit) {
        stateListener = listener
    }

    /**
     * The listener gets each message; text that is no inbox message arrives as null.
     */
    fun setMessageListener(listener: (InboxMessage?) -> Unit) {
        messageListener = listener
    }

    fun connect() {
        // A second connect without disconnect replaces activeListener, which silences the earlier
        // socket, but that socket is not closed here.
        val listener = SocketListener()
        activeListener = listener
        // CONNECTING is reported before newWebSocket starts, so an early onOpen cannot be followed
        // by a stale CONNECTING.
        changeState(State.CONNECTING)
        webSocket = client.newWebSocket(Request.Builder().url(url).build(), listener)
    }

    /**
     * False when the socket is not open.
     */
    fun send(text: String): Boolean = webSocket?.send(text) ?: false

    fun disconnect() {
        // Without an open socket nothing happens and no state is reported.
        val socket = webSocket ?: return
        webSocket = null
        // Clearing activeListener first makes the listener ignore the onClosing and onClosed that
        // this close triggers, so CLOSED is reported once, here.
        activeListener = null
        // 1000 is the WebSocket normal-closure code.
        socket.close(1000, null)
        changeState(State.CLOSED)
    }

    private fun changeState(state: State) {
        currentState = state
        stateListener?.invoke(state)
    }

    private inner class SocketListener : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (this === activeListener) changeState(State.CONNECTED)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (this !== activeListener) return
            val message = try {
                // Gson also returns null for empty text, so the message listener can receive null
                // without an exception.
                Gson().fromJson(text, InboxMessage::class.java)
            } catch (e: Exception) {
                Log.w("Inbox", "Not an inbox message: $text", e)
                null
            }
            messageListener?.invoke(message)
            message?.showInbox?.let { show ->
                val page = show.url ?: message.inboxUrl
                if (!page.isNullOrBlank()) Inbox.showInbox(page, show.needDelay, show.time)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // This answers the server's close with a normal close so the closing handshake
            // finishes and onClosed follows.
            webSocket.close(1000, null)
            if (this === activeListener) changeState(State.CLOSING)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (this === activeListener) changeState(State.CLOSED)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.w("Inbox", "Socket failure", t)
            // A failure is reported as CLOSED, and no reconnect is attempted here.
            if (this === activeListener) changeState(State.CLOSED)
        }
    }
}
