/*
 * Tests the HTML game mode. When the backend gives the session an HTML game URL, the SDK shows a
 * dialog tagged "HTML" holding a TortaFenWebView. HTMLGameActivity instead plays the URL stored in
 * PrefGame.htmlUrl. Robolectric loads no pages, so load drives the view's chrome and web clients
 * by hand. The game's TortaFenHTMLCallBack writes progress and finish events into heard, beside
 * the session callbacks. Other tests cover the back button the server allows or blocks, the layer
 * hidden after a delay, one dialog reused across sessions, and its removal on logout.
 */
package app.webcallback

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import dialog.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SdkTest
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.ui.html.HTMLGameActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HtmlGameTest : SdkTest() {

    /**
     * A getter, so the URL is built from backend.baseUrl on each read.
     */
    private val page get() = "https://misc.${backend.baseUrl}/pages/game"

    private val htmlCallback = object : TortaFen.TortaFenHTMLCallBack {
        override fun onProgressChanged(newProgress: Int) { heard += "progress $newProgress" }
        override fun onPageFinished(url: String?) { heard += "finished $url" }
    }

    private fun game() = shown<HtmlGameDialog>("HTML")!!

    private fun startHtmlGame(): TortaFenWebView {
        backend.htmlGameUrl = page
        register().tortaFenHTMLCallBack = htmlCallback
        waitUntil("the html game") { shown<HtmlGameDialog>("HTML") != null }
        // Drops what registration recorded (sign-in, server change) so later asserts see only the
        // page's own events.
        heard.clear()
        return game().requireView().findViewById(R.id.omwv)
    }

    /** What a web view does while a page loads. */
    private fun load(view: TortaFenWebView) {
        // Feeds progress 40 then 100 and then the finish with the view's current URL. The tests
        // expect exactly these three events in this order.
        shadowOf(view).webChromeClient!!.run { onProgressChanged(view, 40); onProgressChanged(view, 100) }
        shadowOf(view).webViewClient.onPageFinished(view, view.url)
    }

    @Test
    fun sessionWithAnHtmlUrlShowsTheGamePageAndReportsItsLoading() {
        val view = startHtmlGame()
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        load(view)
        assertEquals(listOf("progress 40", "progress 100", "finished $page"), heard)
    }

    @Test
    fun backLeavesTheGameOnlyWhileTheServerAllowsIt() {
        backend.updateConfig { addProperty("allowBackButtonForWebView", false) }
        startHtmlGame()
        // The config arrives in the background, so the test waits for the stored flag to turn
        // false before pressing back.
        waitUntil("the game config") { !PrefGame.allowBackButtonForWebView }
        // While back is disallowed, the press leaves the activity running. The same press finishes
        // it once the flag is true.
        @Suppress("DEPRECATION") game().dialog!!.onBackPressed()
        assertFalse(activity.isFinishing)

        PrefGame.allowBackButtonForWebView = true
        @Suppress("DEPRECATION") game().dialog!!.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun overlayHidesAndALaterSessionLoadsIntoTheSameDialogUntilLogOut() {
        val view = startHtmlGame()
        val dialog = game()
        // After 5 s the dialog root's first child stays visible and its second is GONE.
        advance(Duration.ofSeconds(5))
        val layers = (dialog.requireView() as ViewGroup).let { root -> List(root.childCount) { root.getChildAt(it).visibility } }
        assertEquals(listOf(View.VISIBLE, View.GONE), layers)

        backend.htmlGameUrl = "$page?server=3"
        // Changing server starts a new session. Its URL, with ?server=3, loads into the same view,
        // and the fragment manager still holds only the first HtmlGameDialog.
        TortaFen.getInstance().getServer()!!.changeServer("srv-us-1")
        waitUntil("the new session") { "serverChanged srv-us-1" in heard }
        assertEquals("$page?server=3", shadowOf(view).lastLoadedUrl)
        assertEquals(listOf(dialog), activity.supportFragmentManager.fragments.filterIsInstance<HtmlGameDialog>())

        TortaFen.getInstance().getAuth()!!.logout()
        // Logout work is posted to the main looper; idling runs it before the view is checked for
        // about:blank and the dialog for removal.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("about:blank", shadowOf(view).lastLoadedUrl)
        assertFalse(dialog.isAdded)
        // Logout is followed by a fresh guest session, whose server change is the last thing
        // heard.
        waitUntil("the next guest session") { heard.last() == "serverChanged srv-eu-1" }
    }

    @Test
    fun finishingTheHtmlGameRemovesTheGameFragmentItFinds() {
        val sdk = register()
        // A plain Fragment under the "HTML" tag is enough: finishHTMLDialog removes what it finds
        // under that tag, whatever its type.
        activity.supportFragmentManager.beginTransaction().add(Fragment(), "HTML").commitNow()
        sdk.finishHTMLDialog()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("HTML"))
    }

    @Test
    fun htmlGameActivityPlaysTheStoredGameAndAsksBeforeQuitting() {
        // Only init, no register: the activity works from the URL stored in PrefGame.
        initSdk().tortaFenHTMLCallBack = htmlCallback
        PrefGame.htmlUrl = page
        val game = Robolectric.buildActivity(HTMLGameActivity::class.java).setup().get()
        val view = game.findViewById<TortaFenWebView>(R.id.omwv)
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        load(view)
        assertEquals(listOf("progress 40", "progress 100", "finished $page"), heard)

        // Back does not finish the activity at once. It shows a ConfirmDialog tagged "Inform", and
        // only its positive button finishes the game.
        @Suppress("DEPRECATION") game.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(game.isFinishing)
        val quit = game.supportFragmentManager.findFragmentByTag("Inform") as ConfirmDialog
        (quit.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(game.isFinishing)
    }
}
