/*
 * A WebView that sets itself up during construction. It wraps the context, adds the JSInterface
 * bridge, enables JavaScript and DOM storage, turns off caching and zoom, and installs
 * SdkWebViewClient. reInit() runs the same setup again.
 */
package tortafen.octomobsdk

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import sdk.webview.WebViewContext
import sdk.webview.SdkWebViewClient

class TortaFenWebView @SuppressLint("SetJavaScriptEnabled") @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : WebView(WebViewContext.wrap(context), attrs, defStyle) {
    /**
     * The bridge takes parent's value at setup time. In the constructor it is still null, so call
     * reInit() after setting it.
     */
    var parent: Any? = null

    val TAG = "TortaFenWebView"

    init {
        initWebView()
    }

    private fun initWebView() {
        // Adding an object under the same name again replaces the earlier one, so reInit() does
        // not stack bridges.
        addJavascriptInterface(JavaScriptInterface(this.parent), "JSInterface")

        clearSslPreferences()

        settings.apply {
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = false
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
            setMediaPlaybackRequiresUserGesture(false)
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }

        isFocusable = true
        isFocusableInTouchMode = true

        webViewClient = SdkWebViewClient()

        // getInstance() throws PayError before the SDK's init(), so this view must be created
        // afterwards.
        if (TortaFen.getInstance().isDebugMode()) {
            // This static switch affects every WebView in the app process, not just this one.
            setWebContentsDebuggingEnabled(true)
        }
    }

    fun reInit() {
        initWebView()
    }
}
