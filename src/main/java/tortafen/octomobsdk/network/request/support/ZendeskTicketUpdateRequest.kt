/*
 * Gson request body adding an optional comment to the support ticket whose ticketId is sent under
 * the "id" key.
 */
package tortafen.octomobsdk.network.request.support

import com.google.gson.annotations.SerializedName

data class ZendeskTicketUpdateRequest(

    @SerializedName("id")
    private var ticketId: String,

    @SerializedName("comment")
    private var comment: String? = null



) {
    override fun toString(): String {
        return "ZendeskTicketUpdateRequest(id=$ticketId, comment=$comment)"
    }
}
