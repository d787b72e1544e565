package app.ui

import android.graphics.Color
import android.view.View
import android.webkit.WebView

/**
 * gone(true) hides the view, while visibility(true) shows it. The flag means the opposite in each.
 */
fun View.gone(hide: Boolean = true) {
    visibility = if (hide) View.GONE else View.VISIBLE
}

fun View.visibility(show: Boolean = true) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * The SDK's pages lie over the game: no background of their own and no scroll bars.
 */
fun WebView.applyDefaults() {
    // A transparent background lets the game show through wherever the page draws nothing.
    setBackgroundColor(Color.TRANSPARENT)
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
}
