package app.promo

import api.ApiClient

/**
 * Starts the ticket update for one support request id by running a SupportTicketSender through
 * ApiClient.
 */
internal class MiscLinkOpener(private val requestId: String) {
    fun open() {
        ApiClient.execute("https://misc.", SupportTicketSender(requestId))
    }
}
