package tortafen.octomobsdk.ui.pay

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import sdk.webview.SdkWebView
import sdk.webview.WebViewContext

class BillingWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : SdkWebView(WebViewContext.wrap(context), attrs, defStyle) {

    override val TAG = "BillingWebView"

    /**
     * Assigning a parent calls configure again, after the parent is set.
     */
    override var parent: Any?
        get() = super.parent
        set(value) {
            super.parent = value
            configure()
        }

    override fun handleUrl(url: String?) {
        if(url != null) {
            if (url.startsWith("buy://")) {
                val clickedUri = Uri.parse(url)
                val skuName = clickedUri.host      //sku name
                // A missing last segment gives 0, which the check below rejects; a non-numeric
                // segment makes toInt throw.
                val packageId = clickedUri.lastPathSegment?.toInt() ?: 0 //package id
                val skuType = clickedUri.getQueryParameter("type") ?: "consumable"  //sku type, default "consumable"
                if (skuName != null && packageId != 0) {
                    onSkuSelected(skuName, packageId, skuType)
                }
            }
        }
    }

    lateinit var onSkuSelected: (name: String, pkg: Int, type: String)->Unit


    init {
        configure()
    }

    override fun configure() {
        super.configure()
    }

}
