package app.promo

import android.util.Log
import app.error.ResponseException

/**
 * Reports a failed ticket update. The request stays unmarked, so a later poll sends it again.
 */
internal object ExceptionHandler : (ResponseException) -> Unit {
    /**
     * The failure is only logged under the "ZENDESK" tag; nothing is retried from here.
     */
    override fun invoke(error: ResponseException) {
        Log.e("ZENDESK", "Ticket update failed", error)
    }
}
