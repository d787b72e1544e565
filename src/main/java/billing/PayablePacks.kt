package billing

import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.shared.PrefGame
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Asks Google Play for the packs' products and keeps, as the payable packs, those it sells, priced as it
 * charges them.
 */
internal suspend fun loadPayablePacks(pay: Pay, params: SkuDetailsParams.Builder, sdkProducts: List<Pack>) {
    // Without a billing client the stored payable packs are left as they were.
    val client = pay.billingClient ?: return
    // The coroutine waits for the store's callback. A failed query gives a null list, and then no
    // pack is payable.
    val details = suspendCoroutine<List<SkuDetails>?> { continuation ->
        client.querySkuDetailsAsync(params.build()) { _, list -> continuation.resume(list) }
    }
    // Packs the store does not sell are dropped. The packs that remain get the store's price.
    PrefGame.payablePacks = sdkProducts.filter { pack ->
        val product = details?.firstOrNull { it.sku == pack.packId } ?: return@filter false
        // Micros are millionths of the currency unit, e.g. 1990000 becomes 1.99. With no price
        // object the pack is kept unpriced.
        pack.price?.amount = product.priceAmountMicros / 1_000_000.0
        pack.price?.currency = product.priceCurrencyCode
        true
    }
}
