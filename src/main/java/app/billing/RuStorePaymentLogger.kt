/*
 * Adapts the RuStore billing client's logger to android.util.Log under one tag, passing along the
 * evaluated message and the throwable, which may be null.
 */
package app.billing

import android.util.Log
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger

/**
 * Writes the RuStore billing client's log to logcat.
 */
class RuStorePaymentLogger : ExternalPaymentLogger {

    override fun d(e: Throwable?, message: () -> String) {
        Log.d(TAG, message(), e)
    }

    override fun e(e: Throwable?, message: () -> String) {
        Log.e(TAG, message(), e)
    }

    private companion object {
        const val TAG = "RuStoreBilling"
    }
}
