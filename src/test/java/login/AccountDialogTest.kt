/*
 * Tests the account dialog, RegLoginDialog tagged "Auth". The flows covered are creating an
 * account from a guest, a wrong then right password, field colours, guest sign-in, logout after a
 * question, choosing a language, and the links. The top-level helpers extend SdkTest, and
 * SocialLoginTest uses several of them. accountDialog waits for the dialog's view, answer presses
 * a question dialog's button and runs the main looper, and startWithoutAutoGuest disables
 * automatic guests so the dialog opens at start with nobody signed in. Outcomes are read from
 * heard, the backend's accounts and PrefSession.
 */
package login

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.lang.LanguageAdapter
import dialog.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SdkTest
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import java.time.Duration

/** The account dialog, once it shows. */
internal fun SdkTest.accountDialog(): RegLoginDialog {
    // Waits for the view, not just for the fragment being added, because the view helpers below
    // need requireView to succeed.
    waitUntil("the account dialog") { shown<RegLoginDialog>("Auth")?.view != null }
    // The type argument comes from the return type, RegLoginDialog.
    return shown("Auth")!!
}

/**
 * The caller picks the view type; an id missing from the layout fails at the cast or at the
 * caller's first use.
 */
internal fun <T : View> RegLoginDialog.view(id: Int): T = requireView().findViewById(id)
internal fun RegLoginDialog.type(id: Int, text: String) = view<EditText>(id).setText(text)
internal fun RegLoginDialog.click(id: Int) = view<View>(id).performClick()

/** Answers the SDK's question dialog tagged [tag]. */
internal fun SdkTest.answer(tag: String, yes: Boolean) {
    // getButton needs the AlertDialog to exist, so this waits for it, not only for the fragment.
    waitUntil(tag) { shown<ConfirmDialog>(tag)?.dialog != null }
    (shown<ConfirmDialog>(tag)!!.dialog as AlertDialog)
        .getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
    // Runs the work the click posted, so the caller can assert straight after answering.
    shadowOf(Looper.getMainLooper()).idle()
}

/** A game whose backend makes no guest by itself: the account dialog opens at start, nobody signed in. */
internal fun SdkTest.startWithoutAutoGuest(): RegLoginDialog {
    // Must be set before register, so the start already sees guests disabled.
    backend.updateConfig { addProperty("isAutoGuestAllowed", false) }
    register()
    return accountDialog()
}

@RunWith(RobolectricTestRunner::class)
class AccountDialogTest : SdkTest() {

    private fun RegLoginDialog.logIn(email: String, password: String) {
        type(R.id.etEmail, email)
        type(R.id.etPass, password)
        click(R.id.btLogin)
    }

    @Test
    fun createAccountSignsTheGuestInWithTheNewEmail() {
        backend.updateConfig { addProperty("showVKLoginButton", false) }
        val sdk = registerAsGuest()
        // Drops the guest's own sign-in, so heard[0] below is the event from creating the account.
        heard.clear()
        sdk.getAuth()!!.auth()
        accountDialog().run {
            // Switches the dialog to account creation, where the confirm field and btCreateAcc are
            // used.
            click(R.id.btRegister)
            type(R.id.etEmail, "ann@mail.test")
            type(R.id.etPass, "secret1")
            type(R.id.etPassConfirm, "secret1")
            click(R.id.btCreateAcc)
        }
        waitUntil("the sign-in") { heard.isNotEmpty() }
        // The backend then holds exactly one account, and it is no longer a guest: the guest was
        // turned into the new email account, not joined by a second one.
        val account = backend.accounts.single()
        assertEquals("authSuccess ${account.guid}", heard[0])
        assertEquals("ann@mail.test", account.email)
        assertFalse(account.guest)
        assertEquals(LoginState.AUTHORIZED, PrefSession.loginState)
        assertNull(shown("Auth"))
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndKeepsTheDialogOpen() {
        val account = backend.addAccount("ann@mail.test", "secret1")
        val dialog = startWithoutAutoGuest()
        dialog.logIn("ann@mail.test", "secret2")
        waitUntil("the failure") { heard.isNotEmpty() }
        val message = "Oops! Check email address or password."
        assertEquals(listOf("authFailure $message"), heard)
        assertEquals(message, shown<ConfirmDialog>("Error")!!.message)
        // The progress bar is hidden after the failure, and the same dialog instance stays shown
        // for another try.
        assertEquals(View.GONE, dialog.view<View>(R.id.pb).visibility)
        assertEquals(dialog, shown("Auth"))

        dialog.logIn("ann@mail.test", "secret1")
        waitUntil("the sign-in") { heard.size > 1 }
        // The second event heard is the success for the stored account, and the dialog closes.
        assertEquals("authSuccess ${account.guid}", heard[1])
        assertNull(shown("Auth"))
    }

    @Test
    fun fieldsTakeTheValidColoursOnlyForValidInput() {
        val dialog = startWithoutAutoGuest()
        dialog.click(R.id.btRegister)
        val valid = activity.getColor(R.color.etValidText)
        val invalid = activity.getColor(R.color.colorBlack)
        // Reads the text colour right after setText, so the check runs as the text changes.
        fun colour(id: Int, text: String) = dialog.view<EditText>(id).run { setText(text); currentTextColor }
        // Valid colour is etValidText and invalid is colorBlack. An email without @ is invalid,
        // and so are passwords "12345" and "secret 1", while "secret1" passes.
        assertEquals(invalid, colour(R.id.etEmail, "ann.mail.test"))
        assertEquals(valid, colour(R.id.etEmail, "ann@mail.test"))
        assertEquals(invalid, colour(R.id.etPass, "12345"))
        assertEquals(invalid, colour(R.id.etPass, "secret 1"))
        assertEquals(valid, colour(R.id.etPass, "secret1"))
        // Confirmation is compared with the password field, which last held "secret1": "secret2"
        // is invalid, "secret1" valid.
        assertEquals(invalid, colour(R.id.etPassConfirm, "secret2"))
        assertEquals(valid, colour(R.id.etPassConfirm, "secret1"))
    }

    @Test
    fun guestSignInGivesAGuestSession() {
        val dialog = startWithoutAutoGuest()
        // No account exists before the guest button, which shows no automatic guest was made.
        assertTrue(backend.accounts.isEmpty())
        dialog.click(R.id.btGuest)
        waitUntil("the guest session") { heard.isNotEmpty() }
        val guest = backend.accounts.single()
        assertTrue(guest.guest)
        assertEquals("authSuccess ${guest.guid}", heard[0])
        assertEquals(LoginState.GUEST, PrefSession.loginState)
        assertNull(shown("Auth"))
    }

    @Test
    fun logOutAsksFirstThenClearsTheSession() {
        backend.addAccount("ann@mail.test", "secret1")
        startWithoutAutoGuest().logIn("ann@mail.test", "secret1")
        waitUntil("the sign-in") { heard.isNotEmpty() && shown<RegLoginDialog>("Auth") == null }
        val auth = TortaFen.getInstance().getAuth()!!

        auth.confirmLogout()
        // Answering no leaves the session signed in.
        answer("Inform", yes = false)
        assertEquals(LoginState.AUTHORIZED, PrefSession.loginState)

        auth.confirmLogout()
        answer("Inform", yes = true)
        assertEquals("logOut", heard.last())
        assertNull(PrefSession.token)
        assertEquals(LoginState.NONE, PrefSession.loginState)
        // After logout the account dialog opens again.
        accountDialog()
    }

    @Test
    fun choosingALanguageStoresItAndTranslatesTheDialog() {
        val sdk = registerAsGuest()
        advance(Duration.ofSeconds(3)) // the update check fetches the languages
        waitUntil("the languages") { PrefGame.languages.size > 1 }
        sdk.getAuth()!!.auth()
        val dialog = accountDialog()
        val spinner = dialog.view<Spinner>(R.id.spLangs)
        // Picks the position of "de" in the adapter's list and calls the listener directly, as a
        // user's choice would.
        val at = (spinner.adapter as LanguageAdapter).loadLanguages().indexOfFirst { it.countryCode == "de" }
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, at, 0)
        assertEquals("de", PrefGame.lang)
        // The title is translated at once into the chosen language.
        assertEquals("Konto-Anmeldung", dialog.view<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun linksOpenTheirPagesAccountIdCopiesAndLongPressTurnsDebugOn() {
        val sdk = registerAsGuest()
        sdk.getAuth()!!.auth()
        val dialog = accountDialog()
        dialog.click(R.id.tvForgotPassword)
        // Each link starts a view intent whose URL is built from the backend's base URL.
        assertEquals("https://auth.${backend.baseUrl}/pages/password-restore", shadowOf(activity).nextStartedActivity.dataString)
        dialog.click(R.id.tvAgree)
        assertEquals("https://misc.${backend.baseUrl}/pages/agreement", shadowOf(activity).nextStartedActivity.dataString)
        dialog.click(R.id.tvAccount)
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        // Tapping the account line copies the account's id as text to the clipboard.
        assertEquals("${backend.accounts.single().id}", clip.getItemAt(0).text)
        dialog.view<View>(R.id.tvVersion).performLongClick()
        assertTrue(PrefAnalytics.debugMode)
    }
}
