package com.tortafen.inbox.ws

import com.google.gson.annotations.SerializedName

/**
 * One message of the inbox socket, e.g. {"inboxUrl": "...", "countUnread": 2} or
 * {"payload": {"delta": 1}}. A message with showInbox asks the app to open the inbox page now.
 */
data class InboxMessage(
    @SerializedName("inboxUrl")
    val inboxUrl: String? = null,
    @SerializedName("countUnread")
    val countUnread: Int? = null,
    @SerializedName("payload")
    val payload: Payload? = null,
    @SerializedName("showInbox")
    val showInbox: ShowInbox? = null
) {

    /**
     * count and countUnread replace the unread count, delta changes it.
     */
    data class Payload(
        @SerializedName("count")
        val count: Int? = null,
        @SerializedName("countUnread")
        val countUnread: Int? = null,
        @SerializedName("delta")
        val delta: Int? = null
    )

    /**
     * The page to open (the message's inboxUrl when url is absent), whether the page keeps the app
     * waiting (needDelay) and after how many milliseconds it opens (time).
     */
    data class ShowInbox(
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("needDelay")
        val needDelay: Boolean = false,
        @SerializedName("time")
        val time: Long = 0
    )
}
