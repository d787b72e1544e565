package tortafen.octomobsdk.features.server

/**
 * Switches to the server the user picked in the server dialog.
 */
internal class ServerDialogListener(private val server: Server) : (Int) -> Unit {
    override fun invoke(serverId: Int) {
        // Passes the id the dialog reports on to changeServer unchanged.
        server.changeServer(serverId = serverId)
    }
}
