/*
 * Zendesk callback that starts a background MiscLinkOpener for each listed support request whose
 * id is not in PrefSupport.updatedRequestIds.
 */
package app.promo

import android.util.Log
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.shared.PrefSupport
import app.ui.AsyncBridge
import zendesk.support.Request

internal class TicketListCallback : ZendeskCallback<List<Request>>() {
    /**
     * Errors are ignored, so a failed listing sends nothing.
     */
    override fun onError(response: ErrorResponse?) {}
    override fun onSuccess(requests: List<Request>?) {
        // Sends the device details for every request not yet marked as updated
        requests?.forEach { request ->
            if (!PrefSupport.updatedRequestIds.contains(request.id)) {
                if(TortaFen.getInstance().isDebugMode()) Log.d("ZENDESK", "Found not updated Req ${request.id}")
                // A request with a null id is still logged in debug mode but skipped here. The
                // async result goes to an action that does nothing.
                request.id?.let {
                    AsyncBridge.handle(GlobalScope.async { MiscLinkOpener(it).open() }, EmptySuspendAction())
                }
            }
        }
    }
}
