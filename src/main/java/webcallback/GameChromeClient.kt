package webcallback

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import tortafen.octomobsdk.TortaFen

/**
 * Reports the HTML game's loading progress to the host's HTML callback; like ProgressChromeClient it
 * also reports the page as finished at 100 %. The page title names the action bar.
 */
class GameChromeClient(private val activity: AppCompatActivity) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Without an HTML callback neither progress nor finish is reported.
        val callback = TortaFen.getInstance().tortaFenHTMLCallBack ?: return
        callback.onProgressChanged(newProgress)
        // At 100 the host also hears onPageFinished; GameWebViewClient reports the finished page
        // too.
        if (newProgress == 100) callback.onPageFinished(view?.url)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // A null title, or an activity without an action bar, leaves the title unchanged.
        title?.let { activity.supportActionBar?.title = it }
    }
}
