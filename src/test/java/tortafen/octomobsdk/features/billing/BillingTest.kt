package tortafen.octomobsdk.features.billing

import android.app.Activity
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.*
import com.huawei.hms.iap.IapClient
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.xiaomi.mipicks.StoreBillingBinder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import testing.SdkTest
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PublishType
import ui.PayFragment

/** A game that sells packs through one store: the publish type is set before register. */
abstract class BillingTest : SdkTest() {

    @After
    fun resetStores() {
        RuStoreBillingClientFactory.willPay = false
        RuStoreBillingClientFactory.purchases.clear()
        IapHelper.willPay = false
        IapHelper.owned.clear()
        IapClient.willPay = false
        StoreBillingBinder.willPay = false
        StoreBillingBinder.owned.clear()
    }

    /** init, publish type, [setUp] (stored settings, store apps), register; no session yet. */
    fun start(type: PublishType, setUp: () -> Unit = {}): TortaFen {
        val sdk = initSdk()
        sdk.setPublishType(type)
        setUp()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        sdk.register(activity, callback)
        return sdk
    }

    fun guest(type: PublishType, setUp: () -> Unit = {}) = start(type, setUp).also {
        waitUntil("guest session") { heard.any { it.startsWith("authSuccess") } }
    }

    /** OK on the SDK's "Pay" question. */
    fun confirmPay() {
        waitUntil("the pay dialog") { shown<PayFragment>("Pay") != null }
        shown<PayFragment>("Pay")!!.requireView().findViewById<Button>(R.id.btPayOk).performClick()
    }

    /** The game heard nothing of a purchase and the backend credited nothing. */
    fun assertNothingCredited() {
        assertEquals(emptyList<String>(), heard.filter { it.startsWith("purchased") })
        assertEquals(0, backend.transactions.count { it.credited })
    }

    /** The game got the pack with the last transaction's id as payload, whose ping credited it with the same token. */
    fun assertVerified() {
        waitUntil("the verified purchase") { backend.transactions.lastOrNull()?.credited == true }
        val tx = backend.transactions.last()
        assertEquals(listOf("purchased pack_1"), heard.filter { it.startsWith("purchased") })
        assertEquals("ping", tx.creditedBy)
        assertNotNull(tx.purchaseToken)
        assertEquals(tx.purchaseToken, purchases.single().purchaseToken)
        assertEquals(tx.id.toString(), purchases.single().developerPayload)
        assertEquals(1, backend.transactions.count { it.credited })
    }
}

/** Google Play's side: sells every sku; the payment screen's answer is the test's call to purchasesUpdatedListener. */
open class FakePlay : BillingClient() {
    var launched = 0
    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    override fun isReady() = true
    override fun getConnectionState() = BillingClient.ConnectionState.CONNECTED
    override fun startConnection(listener: BillingClientStateListener) {}
    override fun endConnection() {}
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(ok, params.skusList.map { SkuDetails("""{"productId":"$it","type":"inapp"}""") })
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = ok.also { launched++ }
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
        listener.onConsumeResponse(ok, params.purchaseToken)
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(ok, mutableListOf())
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) = TODO()
    override fun isFeatureSupported(feature: String) = TODO()
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = TODO()
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = TODO()
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) = TODO()
    override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) = TODO()
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = TODO()
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = TODO()
}
