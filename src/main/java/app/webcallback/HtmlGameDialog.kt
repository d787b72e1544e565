/*
 * Hosts a web game page in a dialog fragment. When the view is created, it points the web view's
 * clients and parent at this fragment, loads PrefGame.htmlUrl, and five seconds later runs a pass
 * over the root view's children. Back presses go through a custom Dialog subclass and are acted on
 * only when PrefGame.allowBackButtonForWebView is true.
 */
package app.webcallback

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialog.BaseDialogFragment
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import app.session.DialogUtils
import session.ViewGroupUtils

internal class HtmlGameDialog : BaseDialogFragment() {
    @JvmField var callback: TortaFen.TortaFenHTMLCallBack? = null

    override fun getTheme(): Int = R.style.GameDialogTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Uses the same style as getTheme, so the custom dialog looks like the fragment's theme.
        return object : Dialog(requireActivity(), R.style.GameDialogTheme) {
            // The dialog is never dismissed by back press; the activity handles it when allowed.
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                if (!PrefGame.allowBackButtonForWebView) return
                activity?.let { DialogUtils.onBackPressed(it) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_html_game, container, false)

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A transparent window background lets the layout's own background and edges show.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Both clients and parent are set before reInit runs, so the web view can call back into
        // this fragment from then on.
        view.findViewById<TortaFenWebView>(R.id.omwv).run {
            webViewClient = PageFinishedClient(this@HtmlGameDialog)
            webChromeClient = ProgressChromeClient(this@HtmlGameDialog)
            parent = this@HtmlGameDialog
            reInit()
        }
        // Precondition: PrefGame.htmlUrl must be set by now, or this throws
        // NullPointerException.
        loadUrl(PrefGame.htmlUrl!!)
        scheduleHide()
    }

    fun loadUrl(url: String) {
        view?.findViewById<TortaFenWebView>(R.id.omwv)?.loadUrl(url)
    }

    fun scheduleHide() {
        // Handler() with no Looper binds to the calling thread's looper, here the main thread
        // since onViewCreated calls it, and the action runs after 5000 ms.
        Handler().postDelayed({ hideWebOverlay() }, 5000L)
    }

    /**
     * If the view is gone by the time the delayed action runs, view is null, the cast yields null
     * and nothing happens.
     */
    private fun hideWebOverlay() {
        (view as? ViewGroup)?.let { ViewGroupUtils.forEachChild(it) }
    }

    companion object
}
