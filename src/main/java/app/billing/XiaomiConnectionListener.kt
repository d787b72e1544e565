package app.billing

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.billing.BillingHelper.obtainXiaomiPurchases
import app.error.PayError
import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingResult
import tortafen.octomobsdk.features.billing.Pay

/**
 * Once the store's billing service is connected, the purchases it still holds are completed (restore); a lost
 * connection is tried again after 15 seconds, as for Google Play.
 */
class XiaomiConnectionListener(private val pay: Pay) : BillingClientStateListener {

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingResponseCode.OK) {
            pay.obtainXiaomiPurchases()
        } else {
            // Cleared so a new purchase can start after the setup failed.
            pay.isProcessTransaction = false
            pay.onErrorProcess(result.responseCode, PayError(result.debugMessage), false)
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.e("Pay", "Xiaomi billing service disconnected")
        // Retries 15 seconds after each disconnect, with no limit; with no client at that time, no
        // retry happens.
        Handler(Looper.getMainLooper()).postDelayed({
            BillingHelper.billingClient?.startConnection(this)
        }, 15000)
    }
}
