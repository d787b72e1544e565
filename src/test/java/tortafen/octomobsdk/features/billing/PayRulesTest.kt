package tortafen.octomobsdk.features.billing

import com.samsung.android.sdk.iap.lib.helper.IapHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tortafen.octomobsdk.shared.PrefAnalytics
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
