package tortafen.octomobsdk.ui.server

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession
import sdk.webview.SdkWebView
import sdk.webview.WebViewContext

class ServerWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : SdkWebView(WebViewContext.wrap(context), attrs, defStyle) {

    override val TAG = "ServerWebView"

    override var parent: Any?
        get() = super.parent
        set(value) {
            super.parent = value
            configure()
        }

    /**
     * Built on every read, so the current base URL and session key are used.
     */
    private val serverUrl
        get() = "https://core." + TortaFen.instance.baseUrl + "/api/v2/game-servers/window" + "?session_key=" + PrefSession.sessionKey

    override fun handleUrl(url: String?) {
        if(url != null) {
            if (url.startsWith("server://")) {
                val clickedUri = Uri.parse(url)
                val serverId = clickedUri.host?.toIntOrNull()      //server id
                onServerSelected((serverId ?: 0))
            }
        }
    }

    fun loadServerWindow() {
        loadUrl(serverUrl)
    }

    lateinit var onServerSelected: (serverId: Int)->Unit


    init {
        configure()
    }

    override fun configure() {
        super.configure()
    }

}
