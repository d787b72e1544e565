package dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tortafen.octomobsdk.ui.views.InformWebView

/**
 * A web page over the game (the inbox, a link of the SDK's) that the page itself or the user can close.
 */
class DismissableDialog : BaseDialogFragment() {

    /**
     * Plain fields: after the system recreates the fragment, they are null.
     */
    var onSkip: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null

    /**
     * The page asked to be shown again later.
     */
    var needDelay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog exists, so the full-screen theme takes effect.
        if (requireArguments().getBoolean(ARG_FULL_SCREEN)) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        InformWebView(inflater.context).apply {
            // Gives the view its fragment, through which the page closes the dialog.
            parent = this@DismissableDialog
            configureWebView()
            // newInstance always puts the url; a fragment built any other way throws here.
            loadUrl(requireArguments().getString(ARG_URL)!!)
        }

    /**
     * Runs on every dismissal, whether by the page, the user or dismissDialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose?.invoke()
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_FULL_SCREEN = "fullScreen"

        fun newInstance(url: String, isFullScreen: Boolean) = DismissableDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, url)
                putBoolean(ARG_FULL_SCREEN, isFullScreen)
            }
        }
    }
}
