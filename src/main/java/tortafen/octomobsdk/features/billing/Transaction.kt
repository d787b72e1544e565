package tortafen.octomobsdk.features.billing

import com.huawei.hms.iap.entity.InAppPurchaseData
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import tortafen.octomobsdk.network.request.billing.BillingTransactionResponse
import com.android.billingclient.api.Purchase as GooglePurchase
import com.xiaomi.billingclient.api.Purchase as XiaomiPurchase
import ru.rustore.sdk.billingclient.model.purchase.Purchase as RuStorePurchase

/**
 * A purchase handed to the game in onPurchased. developerPayload carries the backend's transaction id, the
 * purchase token is what the backend verifies the purchase with.
 */
data class Transaction(
    var productId: String? = null,
    var orderId: String? = null,
    var purchaseToken: String? = null,
    var developerPayload: String? = null,
    var purchaseTime: Long? = null,
) {

    /**
     * Google Play: the transaction id is the last part of the obfuscated account id.
     */
    fun mapTransaction(purchase: GooglePurchase): Transaction {
        // Each mapper fills fields on this instance and returns it; only the first sku is kept,
        // and none leaves productId null.
        productId = purchase.skus.firstOrNull()
        orderId = purchase.orderId
        purchaseToken = purchase.purchaseToken
        // The part after the last colon: "x:y:42" gives "42"; an id without a colon is taken
        // whole.
        developerPayload = purchase.accountIdentifiers?.obfuscatedAccountId?.split(":")?.last()
        purchaseTime = purchase.purchaseTime
        return this
    }

    /**
     * Xiaomi: the transaction id is the obfuscated account id.
     */
    fun mapTransaction(purchase: XiaomiPurchase): Transaction {
        productId = purchase.skus?.firstOrNull()
        orderId = purchase.orderId
        purchaseToken = purchase.purchaseToken
        developerPayload = purchase.obfuscatedAccountId
        // Xiaomi gives the time as text; text that does not parse leaves purchaseTime null.
        purchaseTime = purchase.purchaseTime?.toLongOrNull()
        return this
    }

    /**
     * RuStore purchase found on restore.
     */
    fun mapTransaction(purchase: RuStorePurchase): Transaction {
        productId = purchase.productId
        // The purchase id fills purchaseToken; orderId and purchaseTime stay unset.
        purchaseToken = purchase.purchaseId
        developerPayload = purchase.developerPayload
        return this
    }

    /**
     * RuStore payment that just succeeded.
     */
    fun mapTransaction(paymentResult: PaymentResult, product: Product, payload: String): Transaction {
        productId = product.productId
        // Only a Success carries a purchase id; any other result leaves purchaseToken null.
        purchaseToken = (paymentResult as? PaymentResult.Success)?.purchaseId
        developerPayload = payload
        return this
    }

    /**
     * Samsung: the transaction id is the pass-through parameter.
     */
    fun mapTransaction(purchase: PurchaseVo): Transaction {
        productId = purchase.itemId
        // The purchase id fills purchaseToken; orderId and purchaseTime stay unset.
        purchaseToken = purchase.purchaseId
        developerPayload = purchase.passThroughParam
        return this
    }

    /**
     * Huawei: the transaction id is the developer payload.
     */
    fun mapTransaction(purchase: InAppPurchaseData): Transaction {
        productId = purchase.productId
        orderId = purchase.orderID
        purchaseToken = purchase.purchaseToken
        developerPayload = purchase.developerPayload
        purchaseTime = purchase.purchaseTime
        return this
    }

    /**
     * A web payment: the backend credited the transaction itself, there is no store purchase.
     */
    fun mapTransaction(response: BillingTransactionResponse, sku: String): Transaction {
        productId = sku
        // The backend transaction id fills both orderId and the payload; a null id leaves both
        // null.
        orderId = response.id?.toString()
        developerPayload = response.id?.toString()
        return this
    }
}
