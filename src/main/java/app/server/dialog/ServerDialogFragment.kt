package app.server.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialog.BaseDialogFragment
import tortafen.octomobsdk.ui.server.ServerWebView

/**
 * Shows the backend's server window; a tap on a server closes the dialog and hands its id to
 * serverListener.
 */
internal class ServerDialogFragment : BaseDialogFragment() {

    var serverListener: ((Int) -> Unit)? = null

    /**
     * Each time the view is made, a new web view loads the server window, with this fragment as
     * its parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ServerWebView(inflater.context).apply {
            parent = this@ServerDialogFragment
            // The dialog closes before the listener runs. With no listener set, a tap only closes
            // the dialog.
            onServerSelected = { serverId ->
                dismissDialog()
                serverListener?.invoke(serverId)
            }
            loadServerWindow()
        }
}
