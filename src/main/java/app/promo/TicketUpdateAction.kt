package app.promo

import tortafen.common.network.ResultResponse
import tortafen.octomobsdk.shared.PrefSupport

/**
 * Marks a support request as updated once its device details reached the backend, so the poller
 * sends them only once per request.
 */
internal class TicketUpdateAction(private val ticketId: String) : suspend (ResultResponse) -> Unit {
    /**
     * Runs only after a successful reply. Until then the id is not in updatedRequestIds, so the
     * request counts as not yet updated.
     */
    override suspend operator fun invoke(response: ResultResponse) {
        PrefSupport.updatedRequestIds.add(ticketId)
    }
}
