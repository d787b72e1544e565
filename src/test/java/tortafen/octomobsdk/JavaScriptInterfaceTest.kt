package tortafen.octomobsdk

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.session.DialogUtils
import dialog.DismissableDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import testing.SdkTest
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.ui.views.InformWebView
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.request.RequestActivity

@RunWith(RobolectricTestRunner::class)
class JavaScriptInterfaceTest : SdkTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A page of the SDK's over the game, and the bridge its scripts call. */
    private fun page(): Pair<DismissableDialog, JavaScriptInterface> {
        DialogUtils.showUrl(activity, "https://misc.${backend.baseUrl}/pages/promo") { heard += "closed" }
        idle()
        val dialog = shown<DismissableDialog>("Url")!!
        return dialog to shadowOf(dialog.requireView() as InformWebView).getJavascriptInterface("JSInterface") as JavaScriptInterface
    }

    @Test
    fun pageScriptsOpenTheSdkWindows() {
        val sdk = registerAsGuest()
        sdk.setPublishType(PublishType.STANDALONE)
        val js = JavaScriptInterface(null)

        js.showActionsMenu()
        js.openAuthWindow()
        idle()
        assertNotNull(shown<Fragment>("Actions"))
        assertNotNull(shown<Fragment>("Auth"))
        js.showServerChoosePopup()
        idle()
        assertNotNull(shown<Fragment>("Server"))

        Support.INSTANCE.init(Zendesk.INSTANCE)
        js.showSupportMenu()
        assertEquals(RequestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        js.showRechargePopup("pack_2", """{"order":"42"}""")
        idle()
        val pay = shown<Fragment>("Pay")!!.requireView()
        assertTrue(pay.findViewById<TextView>(R.id.tvPayMessage).text.contains("pack_2"))
        pay.findViewById<View>(R.id.btPayOk).performClick()
        waitUntil("the payment session") { backend.paymentSessions.isNotEmpty() }
        assertTrue(backend.paymentSessions[0].transit.toString().contains("\"order\":\"42\""))
    }

    @Test
    fun pageScriptsCloseSkipOrReloadTheirOwnWindow() {
        register()
        val (promo, js) = page()
        js.pasteToClipboard("account", "uid-42")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("uid-42", clipboard.primaryClip!!.getItemAt(0).text)
        js.onClosePopup("promo")
        idle()
        assertFalse(promo.isAdded)

        val (offer, skipJs) = page()
        offer.onSkip = { heard += "skipped" }
        skipJs.skipWindow()
        idle()
        assertFalse(offer.isAdded)

        val (news, reloadJs) = page()
        reloadJs.reloadGame()
        idle()
        assertFalse(news.isAdded)
        assertTrue(activity.isDestroyed)
        assertEquals(listOf("closed", "skipped", "closed", "closed"), heard.filter { it == "closed" || it == "skipped" })
    }

    @Test
    fun aNewWindowOpensItsLinkOutsideAndOneOpenedByScriptIsIgnored() {
        register()
        val view = page().first.requireView() as InformWebView
        val chrome = shadowOf(view).webChromeClient!!
        assertFalse(chrome.onCreateWindow(view, false, false, null))
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.test/news"))
        chrome.onCreateWindow(view, false, true, null)
        assertEquals("https://example.test/news", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun gameEventsFromThePageReachTheBackend() {
        registerAsGuest()
        val js = JavaScriptInterface(null)
        js.onGameEntrance("Hero")
        js.onGameLevelUp(7)
        waitUntil("both events") { backend.events.map { it.event }.containsAll(listOf("game.entrance", "game.levelUp")) }
        assertEquals("Hero", backend.events.first { it.event == "game.entrance" }.payload!!.asJsonObject["nickname"].asString)
        assertEquals(7, backend.events.first { it.event == "game.levelUp" }.payload!!.asJsonObject["level"].asInt)
    }
}
