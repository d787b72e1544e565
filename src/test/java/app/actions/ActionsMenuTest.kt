/*
 * Robolectric tests of the actions menu, driven as the game does. Each test registers, opens the
 * menu through TortaFen.showActionsMenu, taps views, and reads what the activity, dialogs,
 * preferences and test backend show. They cover the links each button opens, observers left by a
 * closed menu, server flags that hide buttons or drop the token from links, and the two ways the
 * language changes.
 */
package app.actions

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleRegistry
import app.lang.Language
import app.lang.LanguageAdapter
import dialog.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SdkTest
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PublishType
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActionsMenuTest : SdkTest() {

    /**
     * Runs every task queued on the paused main looper, so posted UI work such as adding fragments
     * has happened before the test looks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the menu as the game does; its view. */
    private fun menu(): View {
        TortaFen.getInstance().showActionsMenu()
        idle()
        // The fragment is found by its Actions tag; !! fails the test at once if it did not show.
        return shown<ActionsDialogFragment>("Actions")!!.requireView()
    }

    /** A guest; the update check 3 s after the game config arrives also fetches the links and languages. */
    private fun registerWithLinks(): TortaFen {
        val sdk = registerAsGuest()
        // inboxUrl arrives with the game config, so it marks when the 3 s delay starts.
        waitUntil("the game config") { PrefSession.inboxUrl != null }
        // Moves the clock past the delayed update check.
        advance(Duration.ofSeconds(3))
        // supportUrl comes with the links, so its arrival means the menu can show them.
        waitUntil("links and languages") { PrefGame.supportUrl != null }
        return sdk
    }

    /**
     * Opens a fresh menu each time, so each tap acts on a newly built view.
     */
    private fun tap(id: Int) = menu().findViewById<View>(id).performClick().also { idle() }

    /**
     * Pops the next started activity and returns its data only for a view intent; any other
     * intent, or none, gives null.
     */
    private fun opened(): String? =
        shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    /**
     * Clicks a button of the ConfirmDialog shown under the tag, then idles so its action has run.
     */
    private fun answer(tag: String, button: Int) {
        (shown<ConfirmDialog>(tag)!!.dialog as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun eachButtonOpensWhatItNames() {
        // Three unread messages on the backend should appear as the badge count.
        backend.inboxUnread = 3
        registerWithLinks().setPublishType(PublishType.STANDALONE)
        waitUntil("the inbox") { PrefInbox.inboxUnreadCount == 3 }
        val inbox = PrefInbox.inboxUrl!!
        // Links carry the session token as a query parameter, because the useAuthToken4 flags
        // default to true.
        val token = "?token=" + PrefSession.token

        val view = menu()
        assertEquals("3", view.findViewById<TextView>(R.id.tvUnreadCount).text.toString())
        // The inbox row is clicked on this view; the taps after it each open a new menu.
        view.findViewById<View>(R.id.rlInbox).performClick()
        assertEquals(inbox + token, opened())
        tap(R.id.btCommunity)
        assertEquals(PrefGame.url + token, opened())
        tap(R.id.btSupport)
        assertEquals(PrefGame.supportUrl + token, opened())
        // These buttons open dialogs found by tag rather than links.
        for ((button, tag) in listOf(R.id.btAuth to "Auth", R.id.btBuy to "Pay", R.id.btServer to "Server")) {
            tap(button)
            assertNotNull(tag, shown<Fragment>(tag))
        }
        tap(R.id.btExitGame)
        // Exit asks first in the Inform dialog, and the positive answer finishes the activity.
        answer("Inform", AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aClosedMenuLeavesNoObserverOnTheGame() {
        registerAsGuest()
        fun openAndClose() = tap(R.id.btClose)
        openAndClose()
        // The baseline is taken after one full cycle, so only observers that a second open and
        // close leave behind would change the count.
        val observers = (activity.lifecycle as LifecycleRegistry).observerCount
        openAndClose()
        assertEquals(observers, (activity.lifecycle as LifecycleRegistry).observerCount)
    }

    @Test
    fun serverFlagsAndOneLanguageHideControlsAndKeepTheTokenOffLinks() {
        backend.updateConfig {
            // Hides four buttons and keeps the token off support links in the config the backend
            // serves.
            getAsJsonObject("actions_menu").apply {
                for (button in listOf("server", "buy", "community", "exit")) addProperty("show_bt_$button", false)
                getAsJsonObject("supportKeys").addProperty("useAuthToken4SupportLinks", false)
            }
        }
        // With a single available language, the menu hides its language spinner.
        backend.availableLangs.retainAll(listOf("en"))
        registerWithLinks()

        val view = menu()
        val shownButtons = listOf(R.id.btAuth, R.id.btBuy, R.id.btServer, R.id.btCommunity, R.id.btSupport, R.id.btExitGame)
            .filter { view.findViewById<View>(it).visibility == View.VISIBLE }
        // Only Auth and Support stay visible, in this order.
        assertEquals(listOf(R.id.btAuth, R.id.btSupport), shownButtons)
        assertEquals(View.GONE, view.findViewById<View>(R.id.spLangs).visibility)
        view.findViewById<View>(R.id.btSupport).performClick()
        // Without the token, the support link opens unchanged.
        assertEquals(PrefGame.supportUrl, opened())
    }

    @Test
    fun languageSwitchesAtOnceUntilOneIsStoredThenAfterTheRestartPrompt() {
        registerWithLinks()
        fun choose(lang: String) = menu().findViewById<Spinner>(R.id.spLangs).let { spinner ->
            val at = (spinner.adapter as LanguageAdapter).loadLanguages().indexOfFirst { it.countryCode == lang }
            // Calls the spinner's listener directly with the language's index in the adapter's
            // list.
            spinner.onItemSelectedListener!!.onItemSelected(spinner, null, at, 0)
            spinner
        }

        // With no language stored yet, the choice applies at once with no prompt and is also saved
        // on the backend account.
        choose("de")
        assertNull(shown<Fragment>("Change lang"))
        waitUntil("the direct switch") { "languageChanged de" in heard }
        assertEquals("de", backend.accountOf(PrefSession.token)!!.lang)

        val spinner = choose("ru")
        // Declining the prompt puts the spinner back and keeps de stored.
        answer("Change lang", AlertDialog.BUTTON_NEGATIVE)
        assertEquals("de", (spinner.selectedItem as Language).countryCode)
        assertEquals("de", PrefGame.lang)

        choose("ru")
        // Accepting switches the language, and the activity is destroyed for the restart; the idle
        // lets that run.
        answer("Change lang", AlertDialog.BUTTON_POSITIVE)
        waitUntil("the switch after the prompt") { "languageChanged ru" in heard }
        idle()
        assertTrue(activity.isDestroyed)
    }
}
