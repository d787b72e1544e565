/*
 * Hands OctoMobApi.withApi a SupportTicketSender built for the given request id.
 */
package app.promo

import api.OctoMobApi

internal class MiscLinkOpener(private val requestId: String) {
    fun open() {
        OctoMobApi.withApi("https://misc.", SupportTicketSender(requestId))
    }
}
