// Stand-in for the RuStore billing SDK's ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger.
package ru.rustore.sdk.billingclient.provider.logger

interface ExternalPaymentLogger {
    fun d(e: Throwable? = null, message: () -> String)
    fun e(e: Throwable? = null, message: () -> String)
}
