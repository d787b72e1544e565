/*
 * Sets up a WebView for informational pages: configureWebView exposes a JavaScript bridge, turns
 * on JavaScript and DOM storage, and disables zoom and caching. It also installs a Chrome client
 * that opens new-window links in an external app.
 */
package tortafen.octomobsdk.ui.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import app.ui.applyDefaults
import tortafen.octomobsdk.JavaScriptInterface
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import sdk.webview.SdkWebViewClient
import sdk.webview.WebViewContext

open class InformWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : WebView(WebViewContext.wrap(context), attrs, defStyle) {

    /**
     * Is still null when init runs configureWebView, so the bridge created there gets null unless
     * configureWebView is called again after parent is set.
     */
    var parent: Any? = null

    init {
        configureWebView()
    }

    fun configureWebView() {
        // Page scripts reach the bridge through the global name JSInterface.
        addJavascriptInterface(JavaScriptInterface(parent), "JSInterface")
        clearSslPreferences()
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = false
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        // Multiple-window support must be on for window.open and target=_blank to reach
        // onCreateWindow.
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.javaScriptEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.mediaPlaybackRequiresUserGesture = false
        // LOAD_NO_CACHE fetches every page from the network rather than from the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        isFocusable = true
        isFocusableInTouchMode = true
        webViewClient = SdkWebViewClient()
        settings.setSupportMultipleWindows(true)
        webChromeClient = ExternalLinkChromeClient()
        this.applyDefaults()
        // Remote debugging of web contents is enabled only in debug mode.
        if(TortaFen.instance.isDebugMode()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }


    class ExternalLinkChromeClient: WebChromeClient() {
        // opens the link of a new window in an external app instead; a window opened by a script has no link
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            val result = view.hitTestResult
            // extra holds the link URL of the element last hit; when it is null, no intent is
            // sent.
            val data = result.extra ?: return false
            val context = view.context
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(browserIntent)
            // Returning false means no new WebView window is created; the link only opens through
            // the intent.
            return false
        }
    }
}
