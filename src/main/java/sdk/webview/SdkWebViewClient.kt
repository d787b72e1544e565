/*
 * A WebViewClient that loads every navigation in the same view and passes an Enter key the page
 * left unhandled to KeyboardHelper.
 */
package sdk.webview

import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.KeyboardHelper

class SdkWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        view.loadUrl(url!!)
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    /**
     * Acting only on key-up means one press calls onEnterKey once, and it needs a non-null view
     * and context.
     */
    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        if (event != null && event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    if (view != null) view.context?.let { KeyboardHelper.onEnterKey(it, view) }
                }
            }
        }
    }
}
