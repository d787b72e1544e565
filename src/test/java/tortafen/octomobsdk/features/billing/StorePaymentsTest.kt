package tortafen.octomobsdk.features.billing

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.huawei.hms.iap.IapClient
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.xiaomi.billingclient.ui.ProxyBillingActivity
import com.xiaomi.mipicks.StoreBillingBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.ui.pay.BillingWebView
import tortafen.payment.PAY_WINDOW_TAG
import tortafen.payment.PaymentDialog

/** pay("pack_1") through each store: left unpaid first (nothing credited), then paid and verified by the backend. */
@RunWith(RobolectricTestRunner::class)
class StorePaymentsTest : BillingTest() {

    @Test
    fun googlePlay() {
        val sdk = guest(PublishType.GOOGLE)
        val play = FakePlay().also { sdk.pay.billingClient = it }
        val answer = { code: Int, purchases: MutableList<Purchase>? ->
            sdk.pay.purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases)
        }
        sdk.getPay()!!.pay("pack_1")
        waitUntil("Google's payment screen") { play.launched == 1 }
        answer(BillingResponseCode.USER_CANCELED, null)
        assertEquals("payError 1", heard.last())
        assertNothingCredited()

        sdk.getPay()!!.pay("pack_1")
        waitUntil("Google's payment screen") { play.launched == 2 }
        val account = "${PrefSession.gameUserId}:${backend.transactions.last().id}"
        answer(BillingResponseCode.OK, mutableListOf(Purchase("""{"orderId":"GPA.1","productId":"pack_1",
            "purchaseTime":1,"purchaseState":0,"purchaseToken":"gp-token","obfuscatedAccountId":"$account"}""", "sig")))
        assertVerified()
        assertEquals("gp-token", purchases.single().purchaseToken)
    }

    @Test
    fun xiaomi() {
        val sdk = guest(PublishType.XIAOMI) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                Intent("com.xiaomi.global.payment.BIND_SERVICE").setPackage("com.xiaomi.mipicks"),
                ComponentName("com.xiaomi.mipicks", "BillingService"), StoreBillingBinder()
            )
        }
        val payOnScreen = {
            sdk.getPay()!!.pay("pack_1")
            lateinit var screen: Intent
            waitUntil("Xiaomi's payment screen") {
                generateSequence { shadowOf(activity).nextStartedActivity }
                    .firstOrNull { it.component?.className == ProxyBillingActivity::class.java.name }?.also { screen = it } != null
            }
            Robolectric.buildActivity(ProxyBillingActivity::class.java, screen).setup().get().onActivityResult(
                100, StoreBillingBinder.RESULT_PAYMENT, StoreBillingBinder.paymentResult(screen.getStringExtra("payInfo"))
            )
        }
        payOnScreen()
        assertNothingCredited()
        StoreBillingBinder.willPay = true
        payOnScreen()
        assertVerified()
    }

    @Test
    fun ruStore() {
        val sdk = guest(PublishType.RUSTORE) { PrefUser.ruStoreAppId = "rustore-app" }
        sdk.getPay()!!.pay("pack_1")
        waitUntil("the cancelled payment") { backend.transactions.size == 1 && !sdk.pay.isProcess }
        assertNothingCredited()
        RuStoreBillingClientFactory.willPay = true
        sdk.getPay()!!.pay("pack_1")
        assertVerified()
        assertEquals(emptyList<Any>(), RuStoreBillingClientFactory.purchases)
    }

    @Test
    fun samsung() {
        val sdk = guest(PublishType.SAMSUNG)
        sdk.getPay()!!.pay("pack_1")
        waitUntil("the refusal") { "payError ${IapHelper.IAP_PAYMENT_IS_CANCELED}" in heard }
        assertNothingCredited()
        IapHelper.willPay = true
        sdk.getPay()!!.pay("pack_1")
        assertVerified()
        waitUntil("the consumed item") { IapHelper.owned.isEmpty() }
    }

    @Test
    fun huawei() {
        val sdk = guest(PublishType.HUAWEI)
        val payOnScreen = {
            sdk.getPay()!!.pay("pack_1")
            confirmPay()
            waitUntil("Huawei's payment screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
            assertEquals(6666, shadowOf(activity).nextStartedActivityForResult.requestCode)
            sdk.activityResult(6666, Activity.RESULT_OK, Intent())
        }
        payOnScreen()
        assertEquals("payError 60000", heard.last())
        assertNothingCredited()
        IapClient.willPay = true
        payOnScreen()
        assertVerified()
    }

    @Test
    fun webPaymentInThePayWindow() {
        val sdk = guest(PublishType.STANDALONE)
        val openWindow = {
            sdk.getPay()!!.pay("pack_1")
            confirmPay()
            waitUntil("the pay window's session") { shown<PaymentDialog>(PAY_WINDOW_TAG)?.sessionId != null }
            shown<PaymentDialog>(PAY_WINDOW_TAG)!!
        }
        openWindow().dismissDialog()
        val window = openWindow()
        backend.payOnWeb(window.sessionId!!, 1)
        window.requireView().findViewById<BillingWebView>(R.id.payWebView).handleUrl("buy://pack_1/1")
        waitUntil("the purchase") { purchases.isNotEmpty() }
        val tx = backend.transactions.single()
        assertEquals("web", tx.creditedBy)
        assertEquals(tx.id.toString(), purchases.single().developerPayload)
        assertEquals(listOf("purchased pack_1"), heard.filter { it.startsWith("purchased") })
        assertNull(shown<PaymentDialog>(PAY_WINDOW_TAG))
    }
}
