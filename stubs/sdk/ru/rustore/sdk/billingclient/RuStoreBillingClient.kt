// Stand-in for the RuStore billing SDK's RuStoreBillingClient and RuStoreBillingClientFactory (ru.rustore.sdk.billingclient).
package ru.rustore.sdk.billingclient

import android.app.Application
import android.content.Intent
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase
import java.util.concurrent.CopyOnWriteArrayList

class RuStoreBillingClient internal constructor(logger: ExternalPaymentLogger) {

    val products = ProductsUseCase()
    val purchases = PurchasesUseCase(logger)

    /**
     * Payment apps return here through the deep link; nothing is pending in the stand-in.
     */
    fun onNewIntent(intent: Intent?) {}
}

object RuStoreBillingClientFactory {

    /**
     * Set by tests: the next purchases are paid. Otherwise the user cancels.
     */
    @JvmStatic
    var willPay = false

    /**
     * The purchases the store holds (paid, not confirmed yet).
     */
    @JvmStatic
    val purchases = CopyOnWriteArrayList<Purchase>()

    /**
     * Only the logger factory is used here; RuStore itself uses the application id and deep link
     * scheme.
     */
    fun create(
        context: Application,
        consoleApplicationId: String,
        deeplinkScheme: String,
        externalPaymentLoggerFactory: (String) -> ExternalPaymentLogger,
        debugLogs: Boolean = false,
    ): RuStoreBillingClient = RuStoreBillingClient(externalPaymentLoggerFactory("RuStoreBillingClient"))
}
