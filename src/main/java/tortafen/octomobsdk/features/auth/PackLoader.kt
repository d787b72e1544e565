/*
 * Saves the given packs as JSON in PrefGame and, when billing is available, asks the store for
 * their details as in-app products in a background coroutine. All of this runs in the constructor,
 * so creating a PackLoader starts the load.
 */
package tortafen.octomobsdk.features.auth

import billing.loadPayablePacks
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.shared.PrefGame

class PackLoader(private val packs: List<Pack>)  {

    init {
        // Saved before the billing check, so the packs are stored even when billing is
        // unavailable.
        PrefGame.packsJson = Gson().toJson(packs)
        val pay = TortaFen.getInstance().pay

        if (pay.checkBilling()) {
            if (!PrefGame.packsJson.isNullOrBlank()) {
                val sdkProducts = Gson().fromJson(PrefGame.packsJson, Array<Pack>::class.java).toList()

                // Product ids are each pack's packId, in list order; the params builder goes to
                // loadPayablePacks without being built.
                val packNames = sdkProducts.map { it.packId }
                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(packNames)
                    .setType(BillingClient.SkuType.INAPP)

                // The Deferred result is discarded, so the constructor returns before loading
                // finishes.
                GlobalScope.async { loadPayablePacks(pay, params, sdkProducts) }
            }
        }
    }
}
