package com.tortafen.inbox.ws

import androidx.fragment.app.FragmentActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Entry point of the inbox client: makes the socket for a user and holds the app's "show inbox"
 * listener.
 */
object Inbox {

    /**
     * One client is shared by every socket. The 30-second ping keeps the connection open and
     * reveals one that died.
     */
    private val client by lazy { OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build() }

    private var onShowInbox: ((url: String, needDelay: Boolean, time: Long) -> Unit)? = null

    /**
     * A socket (not yet connected) to endpoint (ws:// or wss://) that signs in with the token and
     * the user id as query parameters "token" and "user_id".
     */
    fun initInbox(
        @Suppress("UNUSED_PARAMETER") activity: FragmentActivity,
        accessToken: String,
        endpoint: String,
        userId: Long
    ): InboxSocket {
        val url = endpoint.replaceFirst(Regex("^ws", RegexOption.IGNORE_CASE), "http").toHttpUrl().newBuilder()
            .addQueryParameter("token", accessToken)
            .addQueryParameter("user_id", userId.toString())
            .build()
        return InboxSocket(client, url)
    }

    /**
     * The listener hears every "show inbox" message, on the socket's thread.
     */
    fun setOnShowInbox(listener: (url: String, needDelay: Boolean, time: Long) -> Unit) {
        // Only one listener is kept; a new one replaces the old.
        onShowInbox = listener
    }

    internal fun showInbox(url: String, needDelay: Boolean, time: Long) {
        // Without a listener the message is dropped.
        onShowInbox?.invoke(url, needDelay, time)
    }
}
