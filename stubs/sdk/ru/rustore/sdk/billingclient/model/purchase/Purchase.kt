// Stand-in for the RuStore billing SDK's purchase models (ru.rustore.sdk.billingclient.model.purchase).
package ru.rustore.sdk.billingclient.model.purchase

data class Purchase(
    val purchaseId: String?,
    val productId: String,
    val purchaseState: PurchaseState?,
    val developerPayload: String?,
)

/**
 * The real SDK also has states such as CONFIRMED and CANCELLED.
 */
enum class PurchaseState { CREATED, INVOICE_CREATED, PAID }

sealed class PaymentResult {
    data class Success(val purchaseId: String, val productId: String) : PaymentResult()
    data class Cancelled(val purchaseId: String) : PaymentResult()
    data class Failure(val purchaseId: String?, val errorCode: Int?) : PaymentResult()
    object InvalidPaymentState : PaymentResult()
}
