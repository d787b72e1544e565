// Stand-in for the RuStore billing SDK's use cases (ru.rustore.sdk.billingclient.usecase): the store app's side.
package ru.rustore.sdk.billingclient.usecase

import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.core.tasks.Task

/**
 * Every product asked for exists in the store.
 */
class ProductsUseCase internal constructor() {
    /**
     * Products here carry only their id, none of the real SDK's title or price.
     */
    fun getProducts(productIds: List<String>): Task<List<Product>> = Task.success(productIds.map { Product(it) })
}

/**
 * Pays only when a test set RuStoreBillingClientFactory.willPay; a paid purchase stays in the store until confirmed.
 */
class PurchasesUseCase internal constructor(private val logger: ExternalPaymentLogger) {

    fun getPurchases(): Task<List<Purchase>> = Task.success(RuStoreBillingClientFactory.purchases.toList())

    fun purchaseProduct(productId: String, developerPayload: String? = null): Task<PaymentResult> {
        val purchaseId = "rustore-${RuStoreBillingClientFactory.purchases.size + 1}-${System.nanoTime()}"
        logger.d { "purchaseProduct $productId willPay=${RuStoreBillingClientFactory.willPay}" }
        if (!RuStoreBillingClientFactory.willPay) return Task.success(PaymentResult.Cancelled(purchaseId))
        RuStoreBillingClientFactory.purchases.add(Purchase(purchaseId, productId, PurchaseState.PAID, developerPayload))
        return Task.success(PaymentResult.Success(purchaseId, productId))
    }

    /**
     * developerPayload is ignored here, whereas the real SDK passes it on with the confirmation.
     */
    fun confirmPurchase(purchaseId: String, developerPayload: String? = null): Task<Unit> {
        RuStoreBillingClientFactory.purchases.removeIf { it.purchaseId == purchaseId }
        return Task.success(Unit)
    }

    fun deletePurchase(purchaseId: String): Task<Unit> {
        RuStoreBillingClientFactory.purchases.removeIf { it.purchaseId == purchaseId }
        return Task.success(Unit)
    }
}
