package tortafen.octomobsdk.features.billing

import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import dialog.DismissableDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PublishType
import ui.PayFragment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayRulesTest : BillingTest() {

    @Test
    fun heartbeatResendsQueuedPingsUntilTheBackendConfirmsThem() {
        val sdk = guest(PublishType.SAMSUNG)
        sdk.getPay()!!.pay("pack_1")
        waitUntil("the unpaid purchase") { "payError 1" in heard }
        val id = backend.transactions.single().id
        // Left by an earlier run whose pings got no answer: the store paid transaction id later; 1 the backend never made.
        PrefAnalytics.pendingPurchases.addAll(listOf("paid-later!++!$id", "unknown!++!1"))
        val pings = { backend.calls.count { it.path.endsWith("/transactions/ping") } }

        advance(Duration.ofSeconds(61))
        waitUntil("the confirmed ping") { PrefAnalytics.pendingPurchases.size == 1 && pings() == 2 }
        assertEquals("paid-later", backend.transactions.single().purchaseToken)
        assertEquals(setOf("unknown!++!1"), PrefAnalytics.pendingPurchases.toSet())

        advance(Duration.ofSeconds(61))
        waitUntil("the next heartbeat's ping") { pings() == 3 }
        assertEquals(setOf("unknown!++!1"), PrefAnalytics.pendingPurchases.toSet())
    }

    @Test
    fun googleRestoresOnConnectAndOpensTheErrorPageForAFailedPayment() {
        val sdk = guest(PublishType.GOOGLE)
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        val owned = mutableListOf<Purchase>()
        val play = object : FakePlay() {
            override fun getConnectionState() = BillingClient.ConnectionState.DISCONNECTED
            override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
            override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
                listener.onQueryPurchasesResponse(ok, owned)
        }
        sdk.pay.billingClient = play
        sdk.getPay()!!.pay("pack_1")
        waitUntil("Google's payment screen") { play.launched == 1 }
        sdk.pay.purchasesUpdatedListener.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("gone").build(), null)
        waitUntil("the error page") { shown<DismissableDialog>("Url") != null }
        val page = shadowOf(shown<DismissableDialog>("Url")!!.requireView() as WebView).lastLoadedUrl
        assertTrue(page, page.startsWith(backend.config["fuck_gp"].asJsonObject["pay_error_fallback_url"].asString + "?error_code=4"))

        // The store finished that payment after all; the next connection restores it.
        owned += Purchase("""{"productId":"pack_1","purchaseState":0,"purchaseToken":"late-token",
            "obfuscatedAccountId":"${PrefSession.gameUserId}:${backend.transactions.single().id}"}""", "sig")
        sdk.pay.connectBilling()
        assertVerified()
    }

    @Test
    fun aSecondPayWhileOneRunsIsRefused() {
        val sdk = guest(PublishType.SAMSUNG)
        IapHelper.willPay = true
        sdk.getPay()!!.pay("pack_1")
        sdk.getPay()!!.pay("pack_2")
        assertVerified()
        assertEquals(1, backend.paymentSessions.size)
        assertEquals(1, backend.transactions.size)
    }

    @Test
    fun payWithoutASessionDoesNothing() {
        val sdk = start(PublishType.STANDALONE)
        sdk.getPay()!!.pay("pack_1")
        waitUntil("guest session") { heard.any { it.startsWith("authSuccess") } }
        assertNull(shown<PayFragment>("Pay"))
        sdk.getPay()!!.pay("pack_1")
        confirmPay()
    }
}
