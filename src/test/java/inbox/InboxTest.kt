/*
 * Tests the inbox socket. After guest sign-in the SDK opens one connection with the session token.
 * JSON messages pushed by the backend then set the unread count shown on the actions menu badge,
 * or open the inbox page as a dialog tagged "Inbox". The count is set by count and changed by
 * delta, and showInbox can hold the page back by its time field. A new session opens a second
 * socket and closes the first, and the second socket's greeting says it is not a clean start.
 */
package inbox

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import dialog.DismissableDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.SdkTest
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefSession
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InboxTest : SdkTest() {

    private fun connected() {
        registerAsGuest()
        // Needs exactly one open connection and the stored inbox URL, which showInbox puts into
        // its message.
        waitUntil("the inbox socket") { backend.inboxConnections == 1 && PrefInbox.inboxUrl != null }
    }

    /**
     * time is in milliseconds: the test below sends 2000 and then advances the clock 2 s.
     */
    private fun showInbox(needDelay: Boolean, time: Long = 0) =
        backend.pushInbox("""{"showInbox":{"url":"${PrefInbox.inboxUrl}","needDelay":$needDelay,"time":$time}}""")

    @Test
    fun unreadCountSetsTheBadgeAndShowInboxOpensThePage() {
        backend.inboxUnread = 1
        connected()
        assertEquals(listOf(PrefSession.token), backend.inboxTokens)
        TortaFen.getInstance().showActionsMenu()
        waitUntil("the actions menu") { shown<Fragment>("Actions")?.view != null }
        val badge = shown<Fragment>("Actions")!!.requireView().findViewById<TextView>(R.id.tvUnreadCount)
        assertEquals("1", badge.text.toString())

        backend.pushInbox("""{"countUnread":3}""")
        waitUntil("the badge") { badge.text.toString() == "3" }
        assertEquals(View.VISIBLE, badge.visibility)

        showInbox(needDelay = false)
        waitUntil("the inbox page") { shown<DismissableDialog>("Inbox") != null }
    }

    @Test
    fun deltaChangesTheCountAndThePageOpensOnceAfterItsDelay() {
        connected()
        backend.pushInbox("""{"payload":{"count":3}}""")
        backend.pushInbox("""{"payload":{"delta":2}}""")
        // Count 3 then delta 2: 3 + 2 = 5.
        waitUntil("the count") { PrefInbox.inboxUnreadCount == 5 }

        showInbox(needDelay = false, time = 2000)
        // Half a second of real time passes while the looper runs but the game clock stands still.
        // The page must not show, because its delay counts on the game clock.
        val end = System.currentTimeMillis() + 500
        waitUntil("the message") { System.currentTimeMillis() > end }
        assertNull(shown<DismissableDialog>("Inbox"))
        advance(Duration.ofSeconds(2))
        waitUntil("the inbox page") { shown<DismissableDialog>("Inbox") != null }
        val page = shown<DismissableDialog>("Inbox")!!
        // A second showInbox while the page is shown adds no page; it only sets needDelay on the
        // one already there.
        showInbox(needDelay = true)
        waitUntil("the page marked") { page.needDelay }
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "Inbox" })
    }

    @Test
    fun aNewSessionReplacesTheSocketWithoutACleanStart() {
        connected()
        Auth.startSession(callback) {}
        waitUntil("the second socket") { backend.inboxTokens.size == 2 && backend.inboxReceived.size == 2 }
        // The count falls back to 1 once the backend sees the first socket close.
        waitUntil("the first socket closed") { backend.inboxConnections == 1 }
        // The first socket's greeting was a clean start; the second one's is not.
        assertEquals(listOf("""{"isCleanStart" : true}""", """{"isCleanStart" : false}"""), backend.inboxReceived)
    }
}
