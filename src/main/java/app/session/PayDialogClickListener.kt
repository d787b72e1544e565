package app.session

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Click hook on the game's root view. It only watches taps and never consumes them, so the game's
 * own touch handling is unchanged.
 */
object PayDialogClickListener : View.OnTouchListener {

    fun attach(root: ViewGroup) {
        root.setOnTouchListener(this)
    }

    /**
     * Returning false leaves the event to the view's own handling, so the game still receives
     * every tap.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean = false
}
