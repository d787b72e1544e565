/*
 * Tests what the Support button in the actions menu starts. When the game has a support URL it
 * opens a web page carrying the session token. When that URL is blank it starts Zendesk's request
 * form on the first tap and the request list once a request exists. Every test signs in as a guest
 * first and waits for the support URL to arrive. Ticket reports are read back from backend.tickets
 * and PrefSupport.updatedRequestIds after the game clock moves on.
 */
package app.promo

import android.content.Intent
import android.widget.Button
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SdkTest
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SupportTest : SdkTest() {

    @Before
    fun freshZendesk() {
        // The Zendesk and Support singletons outlive a single test, so they are reset first.
        // Without this, the last test's check that Zendesk stays uninitialised could see an
        // earlier test's setup.
        Zendesk.INSTANCE.reset()
        Support.INSTANCE.reset()
    }

    /** Taps Support in the actions menu; returns the screen it started. */
    private fun tapSupport(): Intent {
        // The menu is opened only if it is not already shown, so a second tap reuses the same menu
        // fragment.
        if (shown<Fragment>("Actions") == null) TortaFen.getInstance().showActionsMenu()
        waitUntil("the actions menu") { shown<Fragment>("Actions")?.view != null }
        shown<Fragment>("Actions")!!.requireView().findViewById<Button>(R.id.btSupport).performClick()
        // Reading nextStartedActivity takes it off Robolectric's queue, so each tap returns only
        // the screen that tap started.
        return shadowOf(activity).nextStartedActivity
    }

    private fun reportsReach(ids: Set<String>) {
        // Moves the clock 61 s so timed report work falls due. The wait needs both the backend's
        // ticket ids and the stored updated ids to equal ids exactly, so an extra or a missing
        // report keeps it waiting until it times out.
        advance(Duration.ofSeconds(61))
        waitUntil("ticket reports $ids") { backend.tickets.keys == ids && PrefSupport.updatedRequestIds.toSet() == ids }
    }

    /** Signed in, with the game's languages and links (the update check fetches them if start did not). */
    private fun signedIn() {
        registerAsGuest()
        advance(Duration.ofSeconds(4))
        waitUntil("the support url") { PrefGame.supportUrl != null }
    }

    private fun zendeskGame() {
        signedIn()
        // A non-null but empty URL gets past the wait in signedIn. As the tests below show, the
        // tap then opens Zendesk's RequestActivity instead of a page.
        PrefGame.supportUrl = ""
    }

    @Test
    fun supportOpensANewRequestThenTheListAndReportsTheTicket() {
        zendeskGame()
        val form = tapSupport()
        val request = Robolectric.buildActivity(RequestActivity::class.java, form).setup().get()
        assertEquals(listOf("android", PrefGame.gameId), request.tags)
        request.sendRequest("My gems are gone")

        // Once a request has been sent, the same button starts the request list instead of the
        // form.
        assertEquals(RequestListActivity::class.java.name, tapSupport().component?.className)
        reportsReach(setOf("1"))
        val report = backend.tickets.getValue("1").single()
        // The report itself is the assertion message, so a failure prints the whole text.
        assertTrue(report, report.contains("Platform Name = Android") && report.contains("DEVICE_SYSTEM_NAME = Android"))
    }

    @Test
    fun eachNewTicketIsReportedOnce() {
        zendeskGame()
        Robolectric.buildActivity(RequestActivity::class.java, tapSupport()).setup().get().sendRequest("first")
        reportsReach(setOf("1"))
        // The second ticket is added through the provider directly, without the form, and must
        // still be reported.
        Support.INSTANCE.provider()!!.requestProvider().addRequest("second", "", listOf())
        reportsReach(setOf("1", "2"))
        // The pause gives any duplicate report time to arrive before counting; each ticket id must
        // hold exactly one report.
        Thread.sleep(300)
        assertEquals(listOf(1, 1), backend.tickets.values.map { it.size })
    }

    @Test
    fun aSupportUrlOpensThePageWithTheTokenInsteadOfZendesk() {
        signedIn()
        val page = tapSupport()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(PrefSession.token, page.data?.getQueryParameter("token"))
        assertTrue(page.dataString!!.startsWith(PrefGame.supportUrl!!))
        assertFalse(Zendesk.INSTANCE.isInitialized)
    }
}
