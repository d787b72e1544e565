/*
 * Bridge whose @JavascriptInterface methods are callable from page scripts in a WebView. Each call
 * is logged and forwarded either to the TortaFen singleton's analytics, auth, payment and server
 * helpers or to the dialog held in parent. Dialog handling depends on parent's runtime type. When
 * parent is null, the close and skip actions do nothing.
 */
package tortafen.octomobsdk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.fragment.app.DialogFragment
import dialog.BaseDialogFragment
import dialog.DismissableDialog
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import org.json.JSONObject

class JavaScriptInterface(val parent: Any? = null) {

    @JavascriptInterface
    fun onGameEntrance(nickname: String) {
        Log.d("TortaFen", "onGameEntrance nickname=$nickname")
        // The analytic helper is optional; when it is null the event is dropped without notice.
        TortaFen.getInstance().analytic?.pubEvent("game.entrance", nickname)
    }

    @JavascriptInterface
    fun onGameLevelUp(level: Int) {
        Log.d("TortaFen", "onGameLevelUp level=$level")
        TortaFen.getInstance().analytic?.pubEvent("game.levelUp", level)
    }

    @JavascriptInterface
    fun onClosePopup(popupName: String) {
        Log.d("TortaFen", "onClosePopup popupName=$popupName")
        closeCurrentDialog()
    }

    @JavascriptInterface
    fun openAuthWindow() {
        Log.d("TortaFen", "openAuthWindow")
        TortaFen.getInstance().auth.auth()
    }

    @JavascriptInterface
    fun reloadGame() {
        Log.d("TortaFen", "reloadGame")
        // The hosting dialog is dismissed before the activity restarts.
        closeCurrentDialog()
        TortaFen.getInstance().restartActivity()
    }

    @JavascriptInterface
    fun showActionsMenu() {
        Log.d("TortaFen", "showActionsMenu")
        TortaFen.getInstance().showActionsMenu()
    }

    @JavascriptInterface
    fun showRechargePopup(sku: String? = null, transit: String? = null) {
        Log.d("TortaFen", "showRechargePopup 1 sku=$sku transit=$transit")
        // A null transit gives null data; otherwise it must be a JSON object string, since
        // JSONObject throws on anything else.
        val data = transit?.let { BillingTransitData(JSONObject(transit)) }
        Log.d("TortaFen", "showRechargePopup 2 sku=$sku transit=$data")

        TortaFen.getInstance().pay.pay(sku, data)
    }

    @JavascriptInterface
    fun showServerChoosePopup() {
        Log.d("TortaFen", "showServerChoosePopup")
        TortaFen.getInstance().server.changeServer()
    }

    @JavascriptInterface
    fun showSupportMenu() {
        Log.d("TortaFen", "showSupportMenu")
        TortaFen.getInstance().showSupportMenu()
    }

    @JavascriptInterface
    fun skipWindow() {
        Log.d("TortaFen", "skipWindow")
        skipCurrentDialog()
    }

    @JavascriptInterface
    fun pasteToClipboard(label: String, text: String) {
        Log.d("TortaFen", "pasteToClipboard $text")
        // Works only when parent is a DialogFragment with a context; otherwise the casts throw.
        val clipboard: ClipboardManager =
            (this.parent as DialogFragment).context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }

    private fun skipCurrentDialog() {
        // The first matching branch wins, so a DismissableDialog runs its optional onSkip hook
        // before dismissing, while other dialogs are only dismissed.
        when {
            parent is DismissableDialog -> {
                parent.onSkip?.invoke()
                parent.dismissDialog()
            }
            parent is BaseDialogFragment -> parent.dismissDialog()
            parent is DialogFragment -> parent.dismissAllowingStateLoss()
        }
    }

    private fun closeCurrentDialog() {
        // Unlike skipping, closing never invokes onSkip.
        when {
            parent is BaseDialogFragment -> parent.dismissDialog()
            parent is DialogFragment -> parent.dismissAllowingStateLoss()
        }
    }

}
