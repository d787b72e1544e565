package sdk.webview

import android.content.Context
import android.content.res.Configuration
import android.os.Build

/**
 * The context the SDK's web views are built with. Android 5.0 and 5.1 crash when a WebView is
 * inflated with an AppCompat context, so there it gets a plain configuration context instead.
 */
object WebViewContext {

    fun wrap(context: Context): Context =
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            context.createConfigurationContext(Configuration())
        } else {
            context
        }
}
