package webcallback

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import tortafen.octomobsdk.TortaFen

/**
 * Keeps the HTML game's navigation in its web view; a finished page names the action bar and is
 * reported to the host's HTML callback.
 */
class GameWebViewClient(private val activity: AppCompatActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A page without a title, or no action bar, leaves the title unchanged.
        view?.title?.let { activity.supportActionBar?.title = it }
        // Reported even when the view is null.
        TortaFen.getInstance().tortaFenHTMLCallBack?.onPageFinished(url)
    }
}
