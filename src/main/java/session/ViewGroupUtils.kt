package session

import android.view.ViewGroup
import android.webkit.WebView
import app.ui.gone

/**
 * Helpers for the HTML game dialog's layout.
 */
object ViewGroupUtils {

    /**
     * Hides every child of the group except its web views, i.e. the loading overlay over the game.
     */
    fun forEachChild(group: ViewGroup) {
        // Only direct children are checked; a web view nested in another group is hidden with that
        // group.
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child !is WebView) child.gone()
        }
    }
}
