/*
 * Drives RuStore billing for Pay. restorePurchases builds the RuStore client from the stored app
 * id and settles purchases left over from earlier sessions. rustorePurchaseProduct starts a new
 * purchase whose outcome comes back through onPaymentResult or onPaymentError. The client is kept
 * in Pay's ruStoreBillingClient, and the other functions reach it only through safe calls, so in
 * these files nothing happens on the RuStore side until restorePurchases has set it. Settled
 * purchases end in completePurchase with a Transaction mapped from the RuStore data, and failures
 * go to analytic events, logs and Pay's error handlers.
 */
package app.billing

import android.util.Log
import app.error.PayError
import strings.transform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.PrefUser
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger

/**
 * Returns at once, without building a client, when the transformed app id is null, empty or blank.
 */
fun Pay.restorePurchases() {
    if ((PrefUser.ruStoreAppId?.transform()).isNullOrBlank()) {
        Log.e("Pay", "RuStore app id is null")
        return
    }
    Log.d("Pay", "RuStore app id is " + (PrefUser.ruStoreAppId?.transform()))
    // A new client is made and stored on every call, replacing any earlier one, with debug logging
    // on and with its payment logging created by createPaymentLogger.
    ruStoreBillingClient = RuStoreBillingClientFactory.create(
            context = TortaFen.getInstance().application,
            consoleApplicationId = (PrefUser.ruStoreAppId?.transform())!!,
            deeplinkScheme = PrefUser.ruStoreScheme,
            externalPaymentLoggerFactory = { createPaymentLogger(it) },
            debugLogs = true,
    )
    // The lookup runs in a new coroutine on the default dispatcher, so the function returns before
    // it finishes; any exception inside is printed and passed to onPayError with the exception's
    // hash code as the error code.
    CoroutineScope(Dispatchers.Default).launch {
        try {
            val purchasesUseCase = ruStoreBillingClient?.purchases
            val purchases =
                purchasesUseCase?.getPurchases()?.await()
            // A null purchase list is treated as empty. Purchases with no purchaseId are logged
            // and reported but otherwise skipped, as are states other than the three below.
            for (purchase in purchases ?: emptyList()) {
                Log.i("Pay", "Rustore found purchase $purchase")
                sendAnalyticEvent("rustore_purchase_found", purchase.toString())
                purchase.purchaseId?.let { purchaseId ->
                    when (purchase.purchaseState) {
                        PurchaseState.CREATED -> {  //приостановить процесс и удалить платеж
                            purchasesUseCase?.deletePurchase(purchaseId)?.await()
                        }

                        PurchaseState.INVOICE_CREATED -> { //приостановить процесс и удалить платеж
                            purchasesUseCase?.deletePurchase(purchaseId)?.await()
                        }

                        PurchaseState.PAID -> { //подтвердить платеж и завершить процесс
                            // The confirm call is awaited before completePurchase, so if it
                            // throws, the catch below runs and this purchase and any later ones in
                            // the list are not handled.
                            purchasesUseCase?.confirmPurchase(purchaseId)?.await()

                            val transaction = Transaction().mapTransaction(purchase)
                            completePurchase(
                                purchase.productId,
                                transaction
                            )

                        }

                        else -> {}
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TortaFen.getInstance().tortaFenCallBack?.onPayError(e.hashCode(), e)
        }
    }
}

/**
 * Returns once the listeners are attached, without waiting for the payment, and does nothing when
 * there is no client; the payload given here is passed on to onPaymentResult for the confirm step.
 */
suspend fun Pay.rustorePurchaseProduct(product: Product, payload: String) {
    ruStoreBillingClient?.purchases?.purchaseProduct(
        productId = product.productId,
        developerPayload = payload
    )?.addOnSuccessListener {
        onPaymentResult(product, payload, it)
    }?.addOnFailureListener(::onPaymentError)
}

/**
 * Cancelled deletes the purchase and stops the process, Failure deletes it when it has an id and
 * reports the error code, and Success confirms it with the payload and completes it. Unlike
 * restorePurchases, the delete and confirm calls here are not awaited, so completion does not wait
 * on them.
 */
fun Pay.onPaymentResult(
    product: Product,
    payload: String,
    paymentResult: PaymentResult
) {
    ruStoreBillingClient?.let { ruStoreBillingClient ->

        val purchases = ruStoreBillingClient.purchases

        when (paymentResult) {
            is PaymentResult.Cancelled -> {
                purchases.deletePurchase(paymentResult.purchaseId)
                stopProcess()
                Log.e("Pay", "Rustore payment was cancelled " + paymentResult.purchaseId)
                sendAnalyticEvent(
                    "rustore_billing_cancelled",
                    mapOf("purchaseId" to paymentResult.purchaseId)
                )
            }

            is PaymentResult.Failure -> {
                paymentResult.purchaseId?.let { purchaseId ->
                    purchases.deletePurchase(purchaseId) //приостановить процесс и удалить платеж
                    Log.e(
                        "Pay",
                        "Rustore failure with code ${paymentResult.errorCode} and purchaseId $purchaseId"
                    )
                    sendAnalyticEvent(
                        "rustore_billing_failure",
                        mapOf(
                            "purchaseId" to purchaseId,
                            "error_code" to paymentResult.errorCode
                        )
                    )
                }
                    ?: run {
                        sendAnalyticEvent(
                            "rustore_billing_failure",
                            mapOf(
                                "error_code" to paymentResult.errorCode
                            )
                        )
                        Log.e("Pay", "Rustore failure with code ${paymentResult.errorCode}")
                    }
                // A missing error code becomes -1, so a Failure with a null code reaches
                // onErrorProcess as -1.
                val errCode = paymentResult.errorCode ?: -1
                onErrorProcess(
                    errCode, PayError("Rustore payment failure")
                )
            }

            is PaymentResult.Success -> {

                purchases.confirmPurchase(
                    paymentResult.purchaseId, payload
                )
                sendAnalyticEvent(
                    "rustore_billing_succeed",
                    mapOf(
                        "purchaseId" to paymentResult.purchaseId,
                    )
                )
                Log.i(
                    "Pay",
                    "Rustore payment succeed " + paymentResult.purchaseId
                )

                val transaction = Transaction().mapTransaction(
                    paymentResult,
                    product,
                    payload
                )
                completePurchase(
                    paymentResult.productId,
                    transaction
                )

            }

            else -> {}
        }
    }
}

/**
 * Called for failures of the purchase call itself; it only prints the trace and sends the message
 * as an analytic event, with no Pay error callback.
 */
fun onPaymentError(it: Throwable) {
    it.printStackTrace()
    sendAnalyticEvent("rustore_billing_error", it.message)
}

/**
 * Each call returns a new RuStorePaymentLogger.
 */
fun createPaymentLogger(tag: String): ExternalPaymentLogger {
    return RuStorePaymentLogger()
}
