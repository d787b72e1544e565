/*
 * Runs in-app payments for the SDK across several stores, with the store picked by
 * PrefGame.publishType at each step. registerBilling must run first: it stores the activity and
 * builds the store's client, and for GOOGLE a successful connection clears the busy flags and
 * restores owned purchases. pay() passes a chain of guards, checks the network, and then either
 * shows a pay dialog or sends a confirm request straight away. Server responses come back through
 * startPurchaseQuery and completePurchase. Google purchases go from onPurchasesUpdated or restore
 * through consumePurchase and handlePurchase, which resolve a transaction id, ping the server with
 * the token, notify the callback and clear the isProcess and isProcessTransaction flags.
 */
package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.billing.BillingHelper
import app.billing.PurchaseUpdateListener
import app.billing.restorePurchases
import app.billing.getOwnedListSamsung
import app.billing.launchGoogleBillingFlow
import billing.TransactionInitCallback
import app.billing.XiaomiConnectionListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import app.error.PayError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import api.OctoMobApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import app.session.DialogUtils
import app.session.checkInternet
import app.session.SessionChecker
import ui.PayFragment

private const val billingLogTag = "TortaFen.Pay"

/**
 * A null callback only means onPurchased is never delivered; the rest of the purchase completion
 * still runs.
 */
class Pay(private val callback: TortaFen.TortaFenCallBack?) {

    /**
     * Built only for the GOOGLE publish type, so for other types this stays null and every
     * null-checked call on it does nothing.
     */
    internal var billingClient: BillingClient? = null
    /**
     * Set by startPurchaseQuery, or filled in by handlePurchase and completePurchase when it is
     * null. stopProcess leaves it unchanged, so once set it is used for later completions until
     * something reassigns it.
     */
    var currentTransactionId: Long? = null
    /**
     * Assigned in registerBilling. Dialogs, showUrl and initBillingTransaction read it, and
     * reading it before registerBilling throws UninitializedPropertyAccessException.
     */
    internal lateinit var activity: FragmentActivity

    /**
     * Set by pay() and checked there, so a second pay() is rejected until stopProcess, an error, a
     * dialog dismissal or startPurchaseQuery clears it.
     */
    internal var isProcess = false
    /**
     * Set when the user confirms the pay dialog, and checked by initBillingTransaction so that
     * only one server transaction starts at a time.
     */
    internal var isProcessTransaction = false

    /**
     * Joins a purchase token and transaction id in pendingPurchases entries; for example, token
     * "tok" and id 42 give "tok!++!42".
     */
    internal val TRANS_DELIMITER = "!++!"
    internal var ruStoreBillingClient: RuStoreBillingClient? = null
    internal var samsungBillingClient: IapHelper? = null

    private val onReady: (() -> Unit)? = null


    /**
     * A null client gives isReady == null, which is not false, so the check only fails when the
     * current store's client exists and reports not ready. For example, GOOGLE with billingClient
     * still null returns true. All other publish types always return true.
     */
    internal fun checkBilling(): Boolean {
        if (billingClient?.isReady == false && PrefGame.publishType == PublishType.GOOGLE) {
            Log.e(billingLogTag, "Google billing not ready. Check your GP account")
            return false
        } else if (BillingHelper.billingClient?.isReady == false && PrefGame.publishType == PublishType.XIAOMI) {
            Log.e(billingLogTag, "Xiaomi billing not ready.")
            return false
        } else {
            return true
        }
    }


    /**
     * Each guard returns early. Native payments, other publish types and a null token skip the
     * server ping, and only a null token is reported to analytics.
     */
    internal fun pingPurchase(purchaseToken: String?, transactionId: Long) {
        if (PrefUser.useNativePayments) {
            Log.w(billingLogTag, "useNativePayments is true. No needs to ping")
            return
        }
        if (PrefGame.publishType != PublishType.GOOGLE &&
            PrefGame.publishType != PublishType.HUAWEI &&
            PrefGame.publishType != PublishType.XIAOMI &&
            PrefGame.publishType != PublishType.RUSTORE &&
            PrefGame.publishType != PublishType.SAMSUNG
        ) {
            Log.w(billingLogTag, "Publish type is ${PrefGame.publishType}. No needs to ping")
            return
        }
        if (purchaseToken == null) {
            Log.e(billingLogTag, "Can not verify payment without purchase token")
            sendAnalyticEvent("billing_ping_purchase_error", "Can not verify payment without purchase token")
            return
        }

        // The token and id pair is stored before the request is sent, so the entry is recorded
        // even if the request never completes.
        PrefAnalytics.pendingPurchases.add("$purchaseToken$TRANS_DELIMITER$transactionId")
        OctoMobApi.withApi(
            "https://core.", PingPurchaseRequest(transactionId, purchaseToken, this)
        )
    }

    /**
     * Every activity result goes to HuaweiPayment, whatever publish type is set.
     */
    internal fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        HuaweiPayment.onActivityResult(this, requestCode, resultCode, data)
    }


    /**
     * For HUAWEI and any unlisted publish type, this only stores the activity. For RUSTORE and
     * SAMSUNG, owned purchases are restored right away.
     */
    internal fun registerBilling(activity: FragmentActivity) {
        this.activity = activity
        when (PrefGame.publishType) {
            PublishType.GOOGLE -> {
                // Pending purchases are enabled here, and onPurchasesUpdated and onRestoreResult
                // skip them because they handle only the PURCHASED state.
                billingClient = BillingClient.newBuilder(activity).setListener(
                    purchasesUpdatedListener
                ).enablePendingPurchases().build()
                connectBilling()
            }
            PublishType.HUAWEI -> {
            }
            PublishType.XIAOMI -> {
                // The XIAOMI client lives on the shared BillingHelper rather than on this
                // instance, which is why checkBilling reads its readiness there.
                BillingHelper.billingClient =
                    com.xiaomi.billingclient.api.BillingClient.newBuilder(activity)
                        .setListener(
                            PurchaseUpdateListener(
                                this
                            )
                        )
                        .build()

                val connectionListener = XiaomiConnectionListener(this)
                BillingHelper.billingClient?.startConnection(connectionListener)
            }
            PublishType.RUSTORE -> {
                restorePurchases()
            }
            PublishType.SAMSUNG -> {
                samsungBillingClient = IapHelper.getInstance(activity);
                getOwnedListSamsung()
            }
            else -> {
            }
        }
    }


    /**
     * Passed to the Google client builder in registerBilling. As a property it is created with the
     * instance, so it already exists when registerBilling runs.
     */
    internal val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            onPurchasesUpdated(billingResult, purchases)
        }

    private fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: MutableList<Purchase>?
    ) {

        Log.d(
            billingLogTag,
            "Purchases was updated with result ${billingResult.debugMessage} ${purchases?.joinToString(
                ";"
            ) {
                it.originalJson
            }}"
        )

        // An OK code with a null list does not match USER_CANCELED either, so it falls to the last
        // branch and is reported as an error with the debug message.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (purchase in purchases) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                // The token is queued for consumption before handlePurchase pings the server and
                // notifies the game. Consumption completes asynchronously in onConsumeResult.
                consumePurchase(purchase.purchaseToken, purchase)
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            onErrorProcess(
                billingResult.responseCode, PayError("User was cancel the payment.")
            )
        } else {
            // Handle any other error responses.
            onErrorProcess(
                billingResult.responseCode, PayError(billingResult.debugMessage)
            )
            sendAnalyticEvent(
                "google_billing_error",
                mapOf("data" to billingResult, "code" to billingResult.responseCode, "purchases" to purchases?.joinToString(";"))
            )

            // The redirect page is shown only for errors other than cancellation. For example,
            // code 6 produces a URL ending in "?error_code=6&error_message=..." followed by user,
            // bundle and locale.
            if (!PrefSupport.errorRedirectUrl.isNullOrBlank()) {
                // show the error redirect page

                var fgpUrl = PrefSupport.errorRedirectUrl
                fgpUrl += "?error_code=" + billingResult.responseCode
                fgpUrl += "&error_message=" + billingResult.debugMessage
                fgpUrl += "&user_id=" + PrefUser.internalClientId
                fgpUrl += "&bundle=" + PrefGame.packageName
                fgpUrl += "&locale=" + PrefGame.getLanguage() + "_" + PrefGame.getCountry()

                DialogUtils.showUrl(activity, fgpUrl ?: "")
            }
        }
    }

    /**
     * OK and ITEM_NOT_OWNED both drop the token from consumedTokens, because either way there is
     * nothing left to consume. Any other code keeps the token recorded and reports the error to
     * analytics.
     */
    private fun onConsumeResult(
        purchaseToken: String, purchase: Purchase?, billingResult: BillingResult, token: String
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                PrefAnalytics.consumedTokens.remove(purchaseToken)
                val params = mapOf("purchase" to purchase?.originalJson, "out_token" to token)
                sendAnalyticEvent("google_billing_consume_ok", params)
            }

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                PrefAnalytics.consumedTokens.remove(purchaseToken)
                val params = mapOf("purchase" to purchase?.originalJson, "out_token" to token)
                sendAnalyticEvent("google_billing_consume_ITEM_NOT_OWNED", params)
            }

            else -> {
                val params = mapOf(
                    "purchase" to purchase?.originalJson,
                    "out_token" to token,
                    "error" to billingResult.debugMessage,
                    "error_code" to billingResult.responseCode
                )
                sendAnalyticEvent("google_billing_consume_error", params)
            }
        }
    }

    /**
     * The token is recorded in consumedTokens before the readiness check, so if the client is not
     * ready the token stays recorded with no consume request sent.
     */
    private fun consumePurchase(purchaseToken: String, purchase: Purchase?) {

        if (!PrefAnalytics.consumedTokens.contains(purchaseToken)) {
            PrefAnalytics.consumedTokens.add(purchaseToken);
        }

        if (!checkBilling()) return

        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()

        billingClient?.consumeAsync(
            consumeParams
        ) { billingResult, outToken ->
            onConsumeResult(purchaseToken, purchase, billingResult, outToken)
        }

        // Queries details for the purchase's first SKU on GlobalScope, and the result is ignored.
        GlobalScope.async {
            billingClient?.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder()
                    .setSkusList(listOf(purchase?.skus?.first()))
                    .build()
            ) { _, _ -> }
        }
    }

    /**
     * A true result only means the query was started, not that any purchase was found. Results
     * arrive asynchronously in onRestoreResult.
     */
    internal fun restore(): Boolean {
        if (!checkBilling()) return false

        billingClient!!.queryPurchasesAsync(
            BillingClient.ProductType.INAPP
        ) { billingResult, purchases -> onRestoreResult(billingResult, purchases) }
        return true
    }

    /**
     * Only PURCHASED items are consumed and completed, but the analytics event lists every
     * returned purchase, including pending ones.
     */
    private fun onRestoreResult(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            consumePurchase(purchase.purchaseToken, purchase)
            handlePurchase(purchase)
        }
        if (purchases.isNotEmpty()) sendAnalyticEvent("billing_restored_products", mapOf("products" to purchases))
    }

    /**
     * Only the Google client is disconnected here.
     */
    internal fun unRegister() {
        billingClient?.endConnection()
    }

    /**
     * Clears both busy flags. Completion, every onErrorProcess call and a successful Google
     * connection go through here.
     */
    internal fun stopProcess() {
        isProcess = false
        isProcessTransaction = false
    }

    fun connectBilling() {
        // An attempt that is already connecting or connected is not started again. This also stops
        // the 15-second retry from opening a duplicate connection.
        if (billingClient?.connectionState == BillingClient.ConnectionState.CONNECTING || billingClient?.connectionState == BillingClient.ConnectionState.CONNECTED) return

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Retry the connection after a delay.
                Log.e(billingLogTag, "onBillingServiceDisconnected")

                // Handler() binds to the calling thread's looper. The reconnect is attempted 15000
                // ms (15 s) after each disconnect, for as long as disconnects continue.
                Handler().postDelayed({
                    connectBilling()
                }, 15000)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    //This doesn't mean that your app is set up correctly in the console -- it just
                    // means that you have a connection to the Billing service.
                    onReady?.invoke()
                    // On every successful connection, including reconnects, the flags are cleared
                    // and restore() runs. Any unconsumed purchases are therefore picked up each
                    // time.
                    stopProcess()
                    restore()
                } else {
                    // A setup failure clears only isProcessTransaction and passes showToUser
                    // false, so the game's onPayError is not called.
                    isProcessTransaction = false
                    onErrorProcess(
                        billingResult.responseCode, PayError(billingResult.debugMessage), false
                    )

                }
            }
        })
    }

    /**
     * When no transaction id is known, it is taken from the account identifier on the purchase by
     * splitting on ":" and parsing the last part. For example, "user:123" gives 123, and "abc"
     * gives null.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (currentTransactionId == null) {
            currentTransactionId =
                purchase.accountIdentifiers?.obfuscatedAccountId?.split(":")?.last()?.toLongOrNull()
        }
        completePurchase(
            purchase.skus.first(), Transaction().mapTransaction(purchase)
        )
    }

    /**
     * The id comes first from currentTransactionId, then from developerPayload parsed as a Long,
     * and failing both an analytics error is sent. In every case the callback is notified, the
     * flags are cleared and billing_purchase is logged.
     */
    internal fun completePurchase(productId: String, transaction: Transaction) {
        if (currentTransactionId != null) {
            pingPurchase(transaction?.purchaseToken, currentTransactionId!!)

        } else if (transaction?.developerPayload != null) {
            currentTransactionId = transaction.developerPayload?.toLongOrNull()
            if (currentTransactionId != null) pingPurchase(
                transaction.purchaseToken, currentTransactionId!!
            )
            else {
                sendAnalyticEvent("billing_ping_transaction_error_a", transaction)
            }
        } else {
            sendAnalyticEvent("billing_ping_transaction_error_b", transaction)
        }

        callback?.onPurchased(productId, transaction)
        stopProcess()
        sendAnalyticEvent("billing_purchase", transaction)
    }

    /**
     * Only isProcess is cleared here. isProcessTransaction stays set until the purchase completes
     * or fails. The INAPP Google flow is launched on GlobalScope with the given id remembered for
     * completion.
     */
    internal fun startPurchaseQuery(sku: String, transactionId: Long) {
        if (!checkBilling()) {
            isProcessTransaction = false
            return
        }

        currentTransactionId = transactionId
        isProcess = false
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku))
        params.setType(BillingClient.SkuType.INAPP)

        GlobalScope.async {
            launchGoogleBillingFlow(this@Pay, params, sku, transactionId)
        }
    }

    internal fun initBillingTransaction(sku: String, packId: Int, skuType: String, payload: String) {
        if (isProcessTransaction) {
            Log.e(billingLogTag, "Billing transaction process already started. Please, wait until complete.")
            return
        }
        // A pay dialog that is already on screen shows progress while the request runs
        val payFragment = activity.supportFragmentManager?.findFragmentByTag("Pay") as? PayFragment
        payFragment?.showProgress(true)
        // The found fragment, possibly null, is handed to the callback along with the purchase
        // details.
        OctoMobApi.withApi(
            "https://core.", TransactionInitCallback(this, packId, payload, sku, skuType, payFragment)
        )
    }

    /**
     * These publish types get the pay dialog before charging. useNativePayments forces the dialog
     * for any publish type.
     */
    private fun isNeedToShowPayDialog(): Boolean {
        return PrefGame.publishType == PublishType.STANDALONE || PrefGame.publishType == PublishType.APPBAZAR || PrefUser.useNativePayments || PrefGame.publishType == PublishType.HUAWEI
    }

    /**
     * Queries SUBS details for skuId and launches one billing flow per returned detail, calling
     * res with each launch result. A null or empty list launches nothing and never calls res.
     */
    internal fun subscribe(skuId: String, res: ((BillingResult?) -> Unit)? = null) {

        if (!checkBilling()) return

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(listOf(skuId)).setType(BillingClient.SkuType.SUBS)


        GlobalScope.async {
            billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
                if (skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()

                        val flowResult = billingClient?.launchBillingFlow(activity, billingFlowParams)
                        res?.invoke(flowResult)
                    }
                }

            }
        }
    }

    /**
     * Guards run in this order: active session, billing readiness, then isProcess. A null sku
     * shows the pay dialog with no SKU, and on confirm sends a confirm request without one.
     */
    fun pay(sku: String? = null, transit: BillingTransitData? = null) {

        if (!SessionChecker.isSessionActive()) {
            Log.e(billingLogTag, "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }
        if (!checkBilling()) return

        if (isProcess) {
            Log.e(billingLogTag, "Billing process already started. Please, wait until complete.")
            return
        }
        // Set before the asynchronous internet check, so a second pay() during the check is
        // already rejected.
        isProcess = true
        sendAnalyticEvent("billing_init_payment", mapOf("sku" to sku, "transit" to transit))

        checkInternet {
            if (!it) {
                isProcess = false
                Log.w(billingLogTag, "Internet connection required")
                // No connection is reported to the game with code 503, and isProcess is cleared so
                // the user can retry.
                TortaFen.instance.onPayError(503, PayError(null, "Internet connection required."))
                sendAnalyticEvent("billing_no_internet")
                return@checkInternet
            }
            if (sku == null) {
                DialogUtils.showPayDialog(activity, transit, null, {
                    sendAnalyticEvent("google_billing_init_buy_dialog", mapOf("transit" to transit))
                    OctoMobApi.withApi(
                        "https://core.", PayConfirmRequest(
                            transit, null, this
                        )
                    )

                }, {
                    // Dismissing the dialog clears only isProcess, because no transaction was
                    // started.
                    isProcess = false
                })
            } else {
                if (isNeedToShowPayDialog()) {
                    DialogUtils.showPayDialog(activity, transit, sku, {

                        sendAnalyticEvent("google_billing_launch_buy_flow", mapOf("sku" to sku, "transit" to transit))

                        isProcessTransaction = true
                        // useNativePayments is checked first, so it sends the confirm request even
                        // when the publish type is HUAWEI.
                        if (PrefGame.publishType == PublishType.STANDALONE || PrefGame.publishType == PublishType.APPBAZAR || PrefUser.useNativePayments) {
                            OctoMobApi.withApi(
                                "https://core.", PayConfirmRequest(
                                    transit, sku, this
                                )
                            )
                        } else if (PrefGame.publishType == PublishType.HUAWEI) {
                            HuaweiPayment.startPurchase(sku, transit)
                        }


                    }, {
                        isProcess = false
                    })
                } else {
                    // Publish types without a dialog, such as GOOGLE, go straight to the confirm
                    // request.
                    OctoMobApi.withApi(
                        "https://core.", PayConfirmRequest(
                            transit, sku, this
                        )
                    )
                }
            }
        }
    }

    /**
     * Whether or not the error is shown to the game, the busy flags are always cleared and the
     * error is always sent to analytics.
     */
    internal fun onErrorProcess(errorCode: Int, error: Throwable?, showToUser: Boolean = true) {
        Log.e(billingLogTag, errorCode.toString())
        error?.printStackTrace()
        if (showToUser) {
            TortaFen.instance.onPayError(errorCode, error)
        }
        stopProcess()
        sendAnalyticEvent("billing_error", "errorCode=${errorCode} ${error?.message}")
    }

    /**
     * Outside debug mode this returns without showing anything. The dismiss handler does nothing.
     */
    fun showFGP(url: String, isFullScreen: Boolean = false) {
        if (!TortaFen.instance.isDebugMode()) return
        DialogUtils.showUrl(activity, url, isFullScreen) {

        }
    }

}
