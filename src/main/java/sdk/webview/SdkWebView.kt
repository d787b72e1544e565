/*
 * Provides a WebView with the SDK's fixed setup: the constructor wraps the context, and the init
 * block runs configure, which registers a JavaScript bridge, enables scripts, DOM storage, popups
 * and autoplay, and installs a client that hands navigations to handleUrl instead of loading them.
 * Subclasses override handleUrl to act on those URLs, and the base version does nothing.
 */
package sdk.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.applyDefaults
import tortafen.octomobsdk.JavaScriptInterface
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import java.util.Date

open class SdkWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : WebView(WebViewContext.wrap(context), attrs, defStyleAttr) {
    open val TAG = "SdkWebView"
    open var parent: Any? = null
    /**
     * configure runs from the base constructor, before any subclass property initializers, so the
     * bridge is built with parent as it reads at that moment.
     */
    init {
        configure()
    }

    /**
     * Always reporting a text editor lets the soft keyboard open for inputs in the page.
     */
    final override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    open fun handleUrl(url: String?) {}

    open fun configure() {

        // Page scripts reach the bridge under the global name JSInterface.
        addJavascriptInterface(JavaScriptInterface(parent), "JSInterface")

        clearSslPreferences()
        val myWebSettings = settings
        myWebSettings.domStorageEnabled = true

        // settings
        myWebSettings.run {
            loadWithOverviewMode = true
            useWideViewPort = false
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            mediaPlaybackRequiresUserGesture = false
        }

        isFocusable = true
        isFocusableInTouchMode = true

        webChromeClient = WebChromeClient()

        // Both overloads return true, so the WebView itself never follows a link.
        webViewClient = object : WebViewClient() {

            // Holds only the last handled URL and its time, because each handled request replaces
            // the whole map.
            private var recentUrls: Map<String, Long> = emptyMap()

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {

                // Ignore a repeated request for the same URL within one second
                val uri = request?.url?.toString()
                if (!uri.isNullOrBlank()) {
                    val lastRequestTime = recentUrls[uri]
                    if (lastRequestTime != null) {
                        // Example: the same URL at 10000 ms and again at 10600 ms is dropped,
                        // since the stored time stays 10000, while a repeat at 11200 ms is
                        // handled.
                        if ((Date().time - lastRequestTime) < 1000) return true
                    }
                }

                this@SdkWebView.handleUrl(request?.url.toString())

                uri?.let {
                    recentUrls = mapOf(it to Date().time)
                }

                return true
            }

            // Legacy string-based callback, passed straight to handleUrl without the one-second
            // filter.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                this@SdkWebView.handleUrl(url)
                return true
            }
        }

        applyDefaults()
        // setWebContentsDebuggingEnabled is static and applies to every WebView in the process,
        // here only when debug mode is on.
        if (TortaFen.instance.isDebugMode()) {
            setWebContentsDebuggingEnabled(true)
        }

    }
}
