package app.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView

/**
 * Keyboard handling of the SDK's web views.
 */
object KeyboardHelper {

    /**
     * Enter that the page did not handle closes the soft keyboard.
     */
    fun onEnterKey(context: Context, view: WebView) {
        // Without an input method service nothing happens.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
